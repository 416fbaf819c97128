package com.market;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.DalriNor.CreateAppCategoriesFragment;
import com.DalriNor.FacebookPagesListFragment;
import com.DalriNor.GoToAppFragment;
import com.DalriNor.ImportFragment;
import com.DalriNor.PublishAppFragment;
import com.DalriNor.SignUpFragment;
import com.sromku.simple.fb.SimpleFacebook;
import com.talnonor.R;

import devTools.myImageLoader;

/**
 * Host of the create-app wizard: the market menu opens it with layout "create_app_categories"
 * (MarketActivity.menuClickDo). On the market template, with menus, search and loading hidden as
 * Main does for that screen, it shows the wizard's fragments in inclusionlayout: categories (the
 * root; back from it closes the wizard), sign-up, import, the page list, publishing and the new
 * app. The fragments keep the wizard's state in FacebookManager and move on through the show*
 * methods below.
 */
public class MarketMain extends MarketActivity {

    private static final String SIGN_UP = "signUpFragment";

    private SimpleFacebook mSimpleFacebook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        workingOnScreen = getIntent().getExtras().getString("layout");
        setContentView(R.layout.market_template);
        imageLoader = new myImageLoader(this);

        hideTopButtomMenues();
        hideSearch();
        hideLoading();

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .setReorderingAllowed(true)
                    .add(R.id.inclusionlayout, new CreateAppCategoriesFragment(), "categoriesFragment")
                    .commitAllowingStateLoss();
        }
    }

    /** Shows a step on top of the current one; back returns to the current one. */
    private void show(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.inclusionlayout, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    public void showSignUpFragment() {
        show(new SignUpFragment(), SIGN_UP);
    }

    public void showImportFragment() {
        show(new ImportFragment(), "importFragment");
    }

    public void showFacebookPagesListFragment() {
        show(new FacebookPagesListFragment(), "facebookPagesListFragment");
    }

    /**
     * The publish screen sends create_app when its view is built. Back is held while it waits
     * (installing), so that its reply never finds it gone and its view is built once.
     */
    public void showPublishFragment() {
        installing = true;
        show(new PublishAppFragment(), "publishFragment");
    }

    /** Back to the sign-up step, dropping every step above it. */
    public void popToSignUpFragment() {
        getSupportFragmentManager().popBackStack(SIGN_UP, 0);
    }

    /**
     * The app is made: the finished steps are dropped (none of them is built again) and the new
     * app's screen stays alone, so back from it closes the wizard.
     */
    public void showGoToMyAppFragment() {
        installing = false;
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.inclusionlayout, new GoToAppFragment(), "goToAppFragment")
                .commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSimpleFacebook = SimpleFacebook.getInstance(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mSimpleFacebook = SimpleFacebook.getInstance(this);
        mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
    }
}
