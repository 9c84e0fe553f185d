/*
 * Checks the country list reached from the store home. Three products, two for JP and one for KR,
 * go into the ProductUtil instance. FragmentStoreIntro is then hosted in a plain AppCompatActivity
 * and its "more" view is clicked. The started ServiceListActivity must list two countries. A
 * country click must swap the country list for the package list, and Back must bring the country
 * list back.
 */
package com.samsung.android.globalroaming.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.fragment.FragmentStoreIntro;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product.Product;
import com.samsung.android.globalroaming.util.ProductUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.Device;

@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class ServiceListActivityTest {

    private static Product product(String id, String country, String price) {
        Product p = new Product();
        p.setId(id);
        p.setName("Package " + id);
        p.setPrice(price);
        p.setCountryList(new ArrayList<String>(Arrays.asList(country)));
        return p;
    }

    @Test
    public void storeHomeMoreOpensTheCountryListAndACountryShowsItsPackages() {
        List<Product> products = new ArrayList<Product>(Arrays.asList(
                product("1", "JP", "30"), product("2", "KR", "20"), product("3", "JP", "25")));
        // Replaces the shared product list, which the fragment and the country screen read.
        ProductUtil.getInstance(RuntimeEnvironment.getApplication()).setAllProducts(products);

        ActivityController<AppCompatActivity> hostController = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup because AppCompat views throw when created under a theme
        // that is not an AppCompat one.
        hostController.get().setTheme(R.style.AppTheme);
        AppCompatActivity host = hostController.setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new FragmentStoreIntro()).commitNow();
        host.findViewById(R.id.service_list_more).performClick();

        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ServiceListActivity.class.getName(), intent.getComponent().getClassName());
        ServiceListActivity screen = Robolectric.buildActivity(ServiceListActivity.class, intent).setup().get();
        ListView countries = (ListView) screen.findViewById(android.R.id.list);
        // Three products but two entries: JP appears twice and is listed once.
        assertEquals(2, countries.getAdapter().getCount());

        shadowOf(countries).performItemClick(0);
        // Runs whatever the item click posted before the visibilities are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.store_package_list_container).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.store_service_list_container).getVisibility());

        // In the package view, Back returns to the country list instead of finishing the screen.
        screen.onBackPressed();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.store_service_list_container).getVisibility());
    }
}
