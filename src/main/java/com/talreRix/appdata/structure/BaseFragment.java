package com.talreRix.appdata.structure;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talreRix.R;

/**
 * Base of the app's fragments. The fragment helpers work on the activity's fragment manager, so a
 * fragment can put the next screen in the activity's container in its own place.
 */
public class BaseFragment extends Fragment {

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /** Same format as {@link BaseActivity#getCurrentTimezoneOffset()}, e.g. "+05:30". */
    public String getCurrentTimezoneOffset() {
        return BaseActivity.timezoneOffset();
    }

    public void showToast(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void replaceFragment(Fragment fragment, int containerId, boolean addToBackStack) {
        if (addToBackStack) {
            manager().beginTransaction().replace(containerId, fragment).addToBackStack(null).commit();
        } else {
            manager().beginTransaction().replace(containerId, fragment).commit();
        }
    }

    public void replaceFragmentWithOutBackStack(Fragment fragment, int containerId) {
        replaceFragment(fragment, containerId, false);
    }

    public void addFragment(Fragment fragment, int containerId) {
        manager().beginTransaction().add(containerId, fragment).commit();
    }

    public void addFragmentToBackStack(Fragment fragment, int containerId) {
        manager().beginTransaction().add(containerId, fragment).addToBackStack(null).commit();
    }

    /** Pops the whole back stack of the activity. */
    public void clearBackStackFragment() {
        manager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /** Opens a meeting link (Zoom, Meet, Daily) in whatever app handles it. */
    public void goToZoom(String link) {
        if (link == null || link.trim().isEmpty()) {
            showToast(getString(R.string.app_no_meeting_link));
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.trim())));
        } catch (ActivityNotFoundException e) {
            showToast(getString(R.string.app_no_meeting_link));
        }
    }

    private FragmentManager manager() {
        return requireActivity().getSupportFragmentManager();
    }
}
