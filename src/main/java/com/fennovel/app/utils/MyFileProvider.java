package com.fennovel.app.utils;

import android.support.v4.content.FileProvider;

//普通的7.0适配文件共享
public class MyFileProvider extends FileProvider {
}
