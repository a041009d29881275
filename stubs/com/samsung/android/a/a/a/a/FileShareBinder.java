package com.samsung.android.a.a.a.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the file-share system service's binder: registers callbacks and starts a copy of
 * the files asked for on a thread of its own, as the real service answers from its binder threads.
 */
class FileShareBinder extends b {
    final FileShareService service;

    FileShareBinder(FileShareService s) {
        service = s;
    }

    @Override
    public void a(e callback) {
        service.mCallbacks.add(callback);
    }

    @Override
    public void b(e callback) {
        service.mCallbacks.remove(callback);
    }

    @Override
    public void c(String deviceAddress, List<String> filePaths) {
        // A copy of the list, as the real call would marshal it; the caller may change its own.
        new Thread(new FileCopyTask(service, deviceAddress, new ArrayList<>(filePaths)),
                "FileShareCopy").start();
    }
}
