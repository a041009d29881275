package com.samsung.android.knox;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the phone maker's work-profile manager, which this host lacks. It answers as a
 * phone with no policy: the info is empty, so no storage is blocked.
 */
public class SemPersonaManager {
    public static Bundle getKnoxInfoForApp(Context context) {
        return new Bundle();
    }
}
