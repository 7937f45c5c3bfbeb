package com.miui.home.launcher;

public interface FileAccessable {
}
