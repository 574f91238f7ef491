package com.ralsaro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.afollestad.assent.Assent;
import com.androidquery.AQuery;
import com.ralsaro.components.InternalStorage;
import com.ralsaro.components.ViewModel;

import icepick.Icepick;

/**
 * Base for screens: subclasses set the layout, receivers, click ids and action bar flags on
 * mActivityModel in init() and receive the layout, view binding, toolbar and receiver handling.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Built with the field initializers, before onCreate, so init() can fill it in.
     */
    protected ActivityModel mActivityModel = new ActivityModel();
    protected InternalStorage mStorage;
    /**
     * Posts run on the main thread from whichever thread calls it.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected boolean mStateSaved = false;
    protected Toolbar mToolBar;

    /**
     * Configures mActivityModel; runs in onCreate before the layout is set.
     */
    protected abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Icepick restores the saved fields before init(), so init() and the subclass onCreate
        // already see them.
        Icepick.restoreInstanceState(this, savedInstanceState);
        // Created before init() so that subclasses can read storage there.
        mStorage = new InternalStorage(getApplicationContext());
        init();
        // init() must have set layout. ButterKnife and findViewById below need the inflated views.
        setContentView(mActivityModel.layout);
        ButterKnife.bind(this);
        // Applies the click ids and typefaces set in init() to the inflated layout.
        mActivityModel.setActivity(this);

        if (mActivityModel.hasActionBar) {
            // With hasActionBar set, the layout must contain a Toolbar with the id toolbar.
            mToolBar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolBar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(mActivityModel.hasBack);
        }
        // 0 means no title is set, and the screen keeps its default label.
        if (mActivityModel.title != 0) {
            setTitle(mActivityModel.title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 0 means no menu.
        if (mActivityModel.menu != 0) {
            getMenuInflater().inflate(mActivityModel.menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fragments resume after this, in onPostResume, and ask for their state through these
        // receivers.
        mActivityModel.registerReceivers();
        Assent.setActivity(this, this);
        // Cleared on every resume; only the next onSaveInstanceState sets it again.
        mStateSaved = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivityModel.unregisterReceiversResume();
        // The Assent reference is dropped only when finishing, so a merely paused screen stays the
        // target of permission results.
        if (isFinishing()) {
            Assent.setActivity(this, null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
        mStateSaved = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Assent.handleResult(permissions, grantResults);
    }

    /**
     * True between onSaveInstanceState and the next resume, when fragment commits and dialogs
     * would fail.
     */
    public boolean isStateSaved() {
        return mStateSaved;
    }

    public AQuery aq() {
        return mActivityModel.aq();
    }

    public InternalStorage getStorage() {
        return mStorage;
    }

    /**
     * Filled in by init(). The defaults of 0 and false mean no menu, no title, no action bar and
     * no up arrow.
     */
    public static class ActivityModel extends ViewModel {
        public int menu = 0;
        public int title = 0;
        public boolean hasActionBar = false;
        public boolean hasBack = false;
    }
}
