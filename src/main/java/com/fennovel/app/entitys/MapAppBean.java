package com.fennovel.app.entitys;

import java.io.Serializable;

/** A map app on the phone that can navigate: its name, icon and kind (1 Baidu, 2 Gaode, 3 Google, 4 Tencent). */
public class MapAppBean implements Serializable {
    public String name;
    public int drawable;
    public int id;
}
