package com.renmeren.remotecontrol;

parcelable CurrentStateItem;
