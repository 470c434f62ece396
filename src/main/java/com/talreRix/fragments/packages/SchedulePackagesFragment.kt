/*
 * Lists the lesson packages for one expert, headed by a single class entry built from the listing
 * in the arguments, and lets the user book or buy the selected entry. onViewCreated reads the
 * arguments and builds that entry. It then fetches the expert's packages asynchronously and
 * appends them to allPackageList, and only a successful response binds the list to the adapter.
 * Item clicks update selectedPackagePo, which the booking button reads to choose between
 * scheduling a single class and purchasing a package.
 */
package com.talreRix.fragments.packages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.talreRix.R
import com.talreRix.Utility.Transition
import com.talreRix.Utility.Utils
import com.talreRix.activity.NextActivity
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.appdata.structure.BaseFragment
import com.talreRix.models.BaseModel
import com.talreRix.models.product.PackagesData
import com.talreRix.models.product.ProductDescription
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient

class SchedulePackagesFragment:BaseFragment() {
    var listingDetail: ProductDescription?=null
    /**
     * Index into allPackageList of the entry the booking button acts on.
     */
    var selectedPackagePo = 0
    var expertId:String="";
    var expertName:String="";
    /**
     * One list instance shared by the adapter, the item click callback and the booking click, all
     * of which address it by position.
     */
    var allPackageList :ArrayList<PackagesData> =ArrayList()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_schedule_packages,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All three arguments are required: a missing bundle fails the !! checks, and a missing
        // product_detail fails the non-null cast.
        expertId =arguments!!.getString("product_id","")
        expertName =arguments!!.getString("username","")
        listingDetail =arguments!!.getSerializable("product_detail") as ProductDescription
        val data=PackagesData()
        // addData dereferences listingDetail, so it must run after the line above sets it.
        addData(data)
        // The single class entry goes in before the fetch, so it always sits at position 0 and
        // fetched packages follow it; the click handler relies on this. A recreated view starts
        // again from an empty list with position 0 selected.
        allPackageList.clear()
        selectedPackagePo = 0
        allPackageList.add(data)
        getAllExpertPackages()
         // Before any selection the label shows the single class price; for example, symbol "$"
         // and price 25.0 give "Book now at $25.0".
         requireView().findViewById<Button>(R.id.bookNowAtBT).text="Book now at ${data.currencySymbol}${data.price}"
        requireView().findViewById<Button>(R.id.bookNowAtBT).setOnClickListener{
            // Position 0 is the single class entry, which is booked directly instead of purchased
            if(selectedPackagePo == 0){
                gotoSceduleBooking()
            }else{
                 PackagesPurchase.newInstance(activity!!,allPackageList[selectedPackagePo].currency)
                    .openPaymentMethod(allPackageList[selectedPackagePo])
            }
        }
    }

    private fun addData(data: PackagesData) {
        data.description="Book a single class with ${listingDetail!!.person!!.givenName} "+
                         "${listingDetail!!.person!!.familyName}"
        data.title="Single Class";
        data.isChecked=true
        data.currencySymbol=listingDetail!!.currencySymbol
        // When custom slot pricing is enabled the custom price is used, otherwise the regular
        // price; either way it is stored as a Double.
        data.price =if(listingDetail!!.customSlotPricingEnabled)listingDetail!!.getCustomePriceInDecimals().toDouble() else listingDetail!!.getPriceInDecimals().toDouble();
    }

    private fun getAllExpertPackages(){
        val params = CommonParams.Builder()
            .add("expert_person_id", expertId)
            .add("username", expertName)
            .add("community_id",Keys.DeviceConst.COMMUNITY_ID)
            .add("session_token", Dependencies.getSessionToken(activity!!)).build()
        RestClient.getApiInterface(activity).getAllExpertPackages(params.map).enqueue(object :ResponseResolver<BaseModel>(activity,true,true){
            override fun success(result: BaseModel) {
                // Fetched packages are appended, so they take positions 1 and up behind the single
                // class entry.
                allPackageList.addAll(result.toResponseModel(Array<PackagesData>::class.java))
                if(allPackageList.isEmpty()){
                    requireView().findViewById<LinearLayout>(R.id.errorLL).visibility=View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.itemRC).visibility=View.GONE
                }else {
                    requireView().findViewById<LinearLayout>(R.id.errorLL).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.itemRC).visibility = View.VISIBLE
                    // The adapter is attached only here, so until a successful response the
                    // RecyclerView has no adapter and no entry can be picked.
                    setAdapter()
                }
            }
            override fun failure(error: APIError) {
                 // On failure only a snackbar is shown; the list keeps just the single class entry
                 // and selectedPackagePo stays 0.
                 Utils.snackBar(activity!!,error.message,0);
            }
        })
    }

    private fun setAdapter(){
        val adapter=SchedulePackagesAdapter(allPackageList);
        requireView().findViewById<RecyclerView>(R.id.itemRC).adapter=adapter
        adapter.onItemClickCallBack(object :SchedulePackagesAdapter.ItemCallBack{
            override fun onClickItem(po: Int) {
                // The adapter's position is used directly as an index into allPackageList, so the
                // adapter must report positions in that same list.
                selectedPackagePo=po
                // Keeps the button label in step with selectedPackagePo, which the booking click
                // reads, showing the discount price when there is one, as PackagesPurchase charges.
                requireView().findViewById<Button>(R.id.bookNowAtBT).text="Book now at ${allPackageList[po].currencySymbol}${if (allPackageList[po].discountPrice > 0.0) allPackageList[po].discountPrice else allPackageList[po].price}"
            }
        })
    }


    /**
     * Logged-in users are sent to NextActivity with the listing and the SCHEDULE screen type under
     * request code 7. Anyone else gets the login dialog, and nothing is booked.
     */
    private fun gotoSceduleBooking(){
        if(Dependencies.isUserLogin(baseActivity!!)){
            val bundle=Bundle();
            bundle.putSerializable("listingData", listingDetail)
            bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.SCHEDULE)
            Transition.transitForResult(baseActivity!!,
                NextActivity::class.java, 7, bundle,false)
        }else{
            baseActivity!!.showLoginDialog(baseActivity!!);
        }
    }
}
