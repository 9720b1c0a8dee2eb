/*
 * Lists saved stopwatch sessions loaded from the session directory given by DebugFlags and routes
 * user actions on them. A tap passes the session in an Intent to ActivitySessionSingle. A delete
 * request stores the session in a Bundle handed to a confirmation dialog, and onDialogNeutral
 * rebuilds it from that Bundle, deletes its file and reloads the list. setupRecyclerView must run
 * after setContentView, since it looks up the list view, and reloadSessions later relies on the
 * adapter it installs.
 */
package com.bravovex.stopwatch.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import callbacks.SessionListListener;

import com.bravovex.stopwatch.R;
import com.bravovex.stopwatch.model.ModStopwatchSession;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.dialog.AlertBuilder;

import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.Locale;

import adapters.SessionListAdapter;
import decoration.ListSpacingDecoration;
import settings.DebugFlags;
import stopwatch.util.StopwatchUtils;

public class ActivitySavedSessions extends ActivityDefault implements SessionListListener {

    private RecyclerView sessionsRecyclerView;
    private FirebaseAnalytics analytics;

    /**
     * Sets the process default locale and this activity's resources to the language and country
     * held in MainActivity's static fields; onCreate calls it both before super.onCreate and after
     * the layout is set.
     */
    private void setLocale(String language, String country) {
        Locale locale = new Locale(language, country);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Rereads the directory and hands the new list to the existing adapter; if no adapter is
     * attached, nothing is updated.
     */
    private void reloadSessions() {

        List<ModStopwatchSession> sessions = StopwatchUtils.loadSessions(DebugFlags.getSessionDirectory(this));
        SessionListAdapter adapter = (SessionListAdapter) sessionsRecyclerView.getAdapter();
        if (adapter != null) {

            adapter.setSessions(sessions);
        }
    }

    /**
     * Builds a vertical list with zero spacing from the sessions on disk, then starts consent and
     * billing setup from the base activity.
     */
    private void setupRecyclerView() {

        List<ModStopwatchSession> sessions = StopwatchUtils.loadSessions(DebugFlags.getSessionDirectory(this));
        sessionsRecyclerView = findViewById(R.id.rvSavedSessions);
        sessionsRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        sessionsRecyclerView.setLayoutManager(layoutManager);
        sessionsRecyclerView.addItemDecoration(new ListSpacingDecoration(0));
        SessionListAdapter adapter = new SessionListAdapter(sessions, this);
        sessionsRecyclerView.setAdapter(adapter);

        initConsent();
        setupIab();
    }

    @Override
    public String getScreenName() {

        return "ActivitySavedSessions";
    }

    /**
     * Errors from the base ad setup or the banner insert are caught and printed, so an ad problem
     * does not stop the screen from opening.
     */
    @Override
    protected void initAds() {

        ViewGroup viewGroup = findViewById(R.id.lMain);
        try {
            super.initAds();
            addAdBanner(viewGroup, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The target activity reads the session back with ModStopwatchSession.fromIntent.
     */
    @Override
    public void onSessionClick(ModStopwatchSession session) {

        Intent intent = new Intent(ActivitySavedSessions.this, ActivitySessionSingle.class);
        session.saveToIntent(intent);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLocale(MainActivity.appLanguage, MainActivity.systemLanguage);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_sessions);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.saved_sessions);
        setLocale(MainActivity.appLanguage, MainActivity.systemLanguage);
        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("save_session_page", "yes");
        analytics.logEvent("SavedSession", bundle);
        setupRecyclerView();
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
     * Only asks for confirmation; the session is copied into the dialog's params so the deletion
     * callback can rebuild it without a reference kept here.
     */
    @Override
    public void onSessionDeleteRequested(ModStopwatchSession session) {

        Bundle bundle = new Bundle();
        session.saveToBundle(bundle);

        new AlertBuilder(this)
                .setButtonType(1)
                .setDialogId(R.id.dialog_delete_session)
                .setParams(bundle)
                .setMessage(getString(R.string.dlg_message_delete_session, session.getName()))
                .setTitle(R.string.dlg_title_question)
                .build();
    }

    /**
     * Acts only on the delete-session dialog when its params are present; every other dialog id is
     * left to the base class.
     */
    @Override
    public void onDialogNeutral(int dialogId, Bundle extras) {

        super.onDialogNeutral(dialogId, extras);

        if (dialogId == R.id.dialog_delete_session && extras != null) {

            ModStopwatchSession session = ModStopwatchSession.fromBundle(extras);
            try {
                // The stored session URI is turned into a File; an interruption during the
                // retrying delete is printed, and the toast and reload still run.
                StopwatchUtils.deleteFileWithRetry(new File(URI.create(session.getSessionUri())));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Toast.makeText(getContext(), R.string.toast_session_deleted, Toast.LENGTH_SHORT)
                    .show();

            reloadSessions();
        }
    }
}
