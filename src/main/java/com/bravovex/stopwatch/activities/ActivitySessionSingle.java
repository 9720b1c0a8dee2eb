/*
 * Shows one saved session in a SessionFragment and serves it to that fragment through getSession.
 * The session is resolved once, from saved state, the launching Intent or a new empty session, and
 * is cached in a field so every later call returns the same instance. onCreate resolves it before
 * adding the fragment, then uses it for the title and for the background color of the main layout.
 */
package com.bravovex.stopwatch.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravovex.stopwatch.R;
import com.bravovex.stopwatch.model.ModStopwatchSession;
import com.google.firebase.analytics.FirebaseAnalytics;

import callbacks.SessionProvider;
import fragments.SessionFragment;

public class ActivitySessionSingle extends ActivityDefault implements SessionProvider {

    private ModStopwatchSession session;
    private FrameLayout sessionContainer;
    private SessionFragment sessionFragment;
    private ViewGroup rootLayout;
    private FirebaseAnalytics analytics;

    /**
     * Replaces whatever fragment the container holds with a new SessionFragment, then starts
     * consent and billing setup from the base activity.
     */
    private void setupFragment() {

        sessionContainer = findViewById(R.id.frStopwatchSession);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frStopwatchSession, new SessionFragment())
                .commit();
        sessionFragment = null;

        initConsent();
        setupIab();
    }

    @Override
    public String getScreenName() {

        return "ActivitySessionSingle";
    }

    @Override
    protected void initAds() {

        rootLayout = findViewById(R.id.lMain);
        try {
            super.initAds();
            addAdBanner(rootLayout, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes null because onCreate has already cached the session; if nothing were cached, it
     * would fall back to the Intent.
     */
    @Override
    public ModStopwatchSession getSession() {

        return resolveSession(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_single);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        session = resolveSession(savedInstanceState);
        if (session != null) {

            setTitle(session.getName());
        }

        setupFragment();
        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("save_session_single_page", "yes");
        analytics.logEvent("SavedSession", bundle);
        // Paints the main layout with the session's own background color.
        if(session != null) {
            findViewById(R.id.lMain).setBackgroundColor(session.getBackgroundColor());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by resolveSession when the screen is rebuilt, e.g. after a rotation.
        if (session != null) {
            session.saveToBundle(outState);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            finish();
            return true;
        }

        return false;
    }

    /**
     * The first call decides the source: saved state wins over the Intent, and a blank session is
     * made only when neither exists. Later calls ignore the argument and return the cached field.
     */
    private ModStopwatchSession resolveSession(Bundle bundle) {

        if (session == null) {

            if (bundle != null) {

                session = ModStopwatchSession.fromBundle(bundle);

            } else if (getIntent() != null) {

                session = ModStopwatchSession.fromIntent(getIntent());

            } else {

                session = new ModStopwatchSession();
            }
        }

        return session;
    }
}
