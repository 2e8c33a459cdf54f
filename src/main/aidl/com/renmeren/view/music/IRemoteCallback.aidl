package com.renmeren.view.music;

import com.renmeren.remotecontrol.CurrentStateItem;

interface IRemoteCallback {
    void valueChanged(in CurrentStateItem item);
    void OnCompletion();
    void OnError();
    void OnIsBuffering(boolean isBuffering);
}
