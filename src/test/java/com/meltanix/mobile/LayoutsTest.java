package com.meltanix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravetec.core.ui.SwitcherAdapter;
import com.dravetec.core.ui.fonts.FontCache;
import com.meltanix.mobile.ui.screens.settings.AccountSignOutVoyagerVH;
import com.meltanix.mobile.ui.screens.settings.MvpdAccountViewHolder;
import com.meltanix.mobile.ui.screens.show.ShowTitleLayoutBehaviour;
import com.meltanix.mobile.ui.utils.AmcPremierUpsell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The layouts, drawables, fonts and theme the views inflate, through the views' own classes. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @After
    public void closeScreens() {
        AppHarness.closeScreens();
    }

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // A plain AppCompat host gives the views an AppCompat-themed context with no app screen
        // running.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private View laidOut(View view) {
        FrameLayout root = new FrameLayout(activity);
        // A fixed 720x1280 px box, so the layout pass gives nonzero sizes.
        root.addView(view, new FrameLayout.LayoutParams(720, 1280));
        activity.setContentView(root);
        // Runs the layout pass; a RecyclerView creates no children until it is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void environmentSwitcherListsEnvironmentsAsRadioButtons() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The second argument is the current environment, so qa starts checked.
        SwitcherAdapter adapter = new SwitcherAdapter(Arrays.asList("dev", "qa", "prod"), "qa");
        List<String> picked = new ArrayList<>();
        adapter.setOnEnvironmentSelectedListener(picked::add);
        list.setAdapter(adapter);
        laidOut(list);

        // All three rows fit in 1280 px, so each has a laid-out child.
        assertEquals(3, list.getChildCount());
        RadioButton qa = (RadioButton) list.getChildAt(1);
        assertEquals("qa", qa.getText().toString());
        assertTrue(qa.isChecked());

        ((RadioButton) list.getChildAt(2)).performClick();
        // Only the tap is reported; the initial qa selection is not.
        assertEquals(Arrays.asList("prod"), picked);
    }

    @Test
    public void premiumUpsellBannerReportsTapsOnItsRoot() {
        AmcPremierUpsell upsell = new AmcPremierUpsell(activity);
        int[] taps = {0};
        upsell.setAmcUpsellClickListener(() -> taps[0]++);

        // Taps go to the child with id root, not to the banner view itself.
        upsell.findViewById(R.id.root).performClick();

        assertEquals(1, taps[0]);
    }

    @Test
    public void accountSignOutRowSendsTheTapToItsCallback() {
        int[] signOuts = {0};
        AccountSignOutVoyagerVH row = AccountSignOutVoyagerVH.inflate(new FrameLayout(activity),
                new MvpdAccountViewHolder.MvpdAccountCallback() {
                    // Left empty so that only a sign-out tap can change the count.
                    @Override public void onMvpdSignInClick() { }
                    @Override public void onMvpdSignOutClick() { signOuts[0]++; }
                });

        row.itemView.findViewById(R.id.account_sign_out_voyager).performClick();

        assertEquals(1, signOuts[0]);
    }

    @Test
    public void signInFieldsTakeTheirFontFromTheLayout() {
        View signIn = LayoutInflater.from(activity).inflate(R.layout.fragment_amc_sign_in, null);
        EditText email = signIn.findViewById(R.id.edt_email);

        // Checked non-null first, so assertSame below cannot pass on two nulls.
        assertNotNull(FontCache.getTypeface(activity.getString(R.string.general_regular), activity));
        assertSame(FontCache.getTypeface(activity.getString(R.string.general_regular), activity), email.getTypeface());
    }

    @Test
    public void showTitleFollowsTheCollapsingAppBar() {
        View show = laidOut(LayoutInflater.from(activity).inflate(R.layout.fragment_mobile_show, null));
        View title = show.findViewById(R.id.show_title);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) title.getLayoutParams();
        assertTrue(params.getBehavior() instanceof ShowTitleLayoutBehaviour);

        com.google.android.material.appbar.AppBarLayout appBar = show.findViewById(R.id.appBar);
        // Collapsed without animation, so one idle settles it.
        appBar.setExpanded(false, false);
        shadowOf(Looper.getMainLooper()).idle();

        // Once fully collapsed, content_to_hide must be faded out to alpha 0.
        assertEquals(0f, show.findViewById(R.id.content_to_hide).getAlpha(), 0.01f);
    }
}
