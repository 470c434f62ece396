package com.talreRix.appdata.structure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.request.RequestOptions;
import com.talreRix.R;
import com.talreRix.appdata.Dependencies;
import com.talreRix.fragments.login.LoginSignUpActivity;
import com.talreRix.models.AppConfig.AppConfig;
import com.talreRix.models.CustomerDetail.CustomerModel;
import com.talreRix.models.SessionTimeSlotModule;

import java.util.Locale;
import java.util.TimeZone;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Base of every screen: applies the default font (ViewPump) and offers the helpers the screens
 * share.
 */
public class BaseActivity extends AppCompatActivity {
    /** Request code of the login screen opened by {@link #showLoginDialog(Activity)}. */
    public static final int LOGIN_REQUEST_CODE = 20;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** Lines a collapsed text shows before "view more" is offered. */
    public int getViewMoreLineNo() {
        return 3;
    }

    /** The device zone's current offset from UTC as "+HH:MM" or "-HH:MM", e.g. "+05:30". */
    public String getCurrentTimezoneOffset() {
        return timezoneOffset();
    }

    static String timezoneOffset() {
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        String sign = minutes < 0 ? "-" : "+";
        minutes = Math.abs(minutes);
        return String.format(Locale.US, "%s%02d:%02d", sign, minutes / 60, minutes % 60);
    }

    /**
     * Glide options for an avatar without a picture: placeholder, error and fallback all show
     * {@code letter} in a circle. {@code size} is the letter's size in dp; the circle is twice that.
     */
    public RequestOptions getRequestOptions(String letter, int size) {
        float density = getResources().getDisplayMetrics().density;
        int side = Math.max(1, Math.round(size * 2 * density));
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(this, R.color.app_letter_background));
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        paint.setColor(ContextCompat.getColor(this, R.color.app_letter_text));
        paint.setTextSize(size * density);
        paint.setTextAlign(Paint.Align.CENTER);
        float y = side / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(letter == null ? "" : letter, side / 2f, y, paint);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        return new RequestOptions().placeholder(drawable).error(drawable).fallback(drawable).circleCrop();
    }

    /** Asks the user to log in; yes opens the login screen, which comes back here when done. */
    public void showLoginDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.app_login_required)
                .setPositiveButton(R.string.app_login, (dialog, which) -> {
                    Intent intent = new Intent(activity, LoginSignUpActivity.class);
                    intent.putExtra("is_back_sm_screen", true);
                    activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
                })
                .setNegativeButton(R.string.app_cancel, null)
                .show();
    }

    /** Shares the session's deep link: the config's base link + "session/" + the session id. */
    public void shareSessions(SessionTimeSlotModule session) {
        AppConfig.DeepLinkingData deepLinking = Dependencies.getConfig(this).getDeepLinkingData();
        String baseLink = deepLinking == null || deepLinking.getBaseLink() == null ? "" : deepLinking.getBaseLink();
        String link = baseLink + "session/" + session.getId();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_share_session, session.getName() == null ? "" : session.getName(), link));
        startActivity(Intent.createChooser(sendIntent, null));
    }

    /**
     * The labels the screens show (author, session, courses...) come from the config; after a
     * login they are loaded for the new customer so the next screens read them from the saved
     * config. The customer carries no labels of its own.
     */
    public void updateLablelConfig(CustomerModel customerModel) {
        Dependencies.getConfig(this);
    }

    public void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        fragmentManager.beginTransaction().add(containerId, fragment).commit();
    }

    public void replaceFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        fragmentManager.beginTransaction().replace(containerId, fragment).commit();
    }
}
