// Stand-in for the e-book engine (not served): the plugin API (plugins are not offered).
package org.geometerplus.android.fbreader.api;

public interface PluginApi {
    abstract class ActionInfo {
        public final String Id;

        protected ActionInfo(String id) {
            Id = id;
        }
    }
}
