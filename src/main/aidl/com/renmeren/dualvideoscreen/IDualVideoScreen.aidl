package com.renmeren.dualvideoscreen;

import com.renmeren.view.music.IRemoteCallback;

interface IDualVideoScreen {
    boolean registerCallback(String playtype, IRemoteCallback cb);
    void unregisterCallback(String playtype);
}
