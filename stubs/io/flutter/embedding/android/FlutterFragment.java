// Stand-in for the Flutter embedding's FlutterFragment: a plain androidx Fragment (no Flutter UI)
// tied by its arguments to a cached engine. The host activity's calls that it forwards to the engine
// are logged.
package io.flutter.embedding.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

public class FlutterFragment extends Fragment {
    static final String ARG_CACHED_ENGINE_ID = "cached_engine_id";
    static final String ARG_SHOULD_ATTACH_ENGINE_TO_ACTIVITY = "should_attach_engine_to_activity";
    static final String ARG_RENDER_MODE = "flutterview_render_mode";

    public FlutterFragment() {
    }

    public static CachedEngineFragmentBuilder withCachedEngine(String engineId) {
        return new CachedEngineFragmentBuilder(engineId);
    }

    /**
     * These calls only log, unlike Flutter's fragment, which forwards them to the attached engine.
     */
    public void onNewIntent(Intent intent) {
        logToEngine("onNewIntent " + intent);
    }

    public void onPostResume() {
        logToEngine("onPostResume");
    }

    public void onTrimMemory(int level) {
        logToEngine("onTrimMemory " + level);
    }

    public void onUserLeaveHint() {
        logToEngine("onUserLeaveHint");
    }

    private void logToEngine(String event) {
        Bundle arguments = getArguments();
        String engineId = arguments != null ? arguments.getString(ARG_CACHED_ENGINE_ID) : null;
        Log.d("Flutter", "engine " + engineId + ": " + event);
    }

    public static class CachedEngineFragmentBuilder {
        private final String engineId;
        private boolean shouldAttachEngineToActivity = true;
        /**
         * Defaults to texture here, while Flutter's builder defaults to surface.
         */
        private RenderMode renderMode = RenderMode.texture;

        CachedEngineFragmentBuilder(String engineId) {
            this.engineId = engineId;
        }

        public CachedEngineFragmentBuilder shouldAttachEngineToActivity(boolean shouldAttach) {
            shouldAttachEngineToActivity = shouldAttach;
            return this;
        }

        public CachedEngineFragmentBuilder renderMode(RenderMode renderMode) {
            this.renderMode = renderMode;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T extends FlutterFragment> T build() {
            FlutterFragment fragment = new FlutterFragment();
            Bundle arguments = new Bundle();
            arguments.putString(ARG_CACHED_ENGINE_ID, engineId);
            arguments.putBoolean(ARG_SHOULD_ATTACH_ENGINE_TO_ACTIVITY, shouldAttachEngineToActivity);
            arguments.putString(ARG_RENDER_MODE, renderMode.name());
            fragment.setArguments(arguments);
            return (T) fragment;
        }
    }
}
