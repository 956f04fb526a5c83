package com.fennovel.app.entitys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The ads saved on the phone, with the version of the list. */
public class ADListBean implements Serializable {
    public long version;
    public List<ADbean> beans = new ArrayList<>();

    public long getVersion() {
        return version;
    }

    /** The ads of one place (type), in their order. */
    public ArrayList<ADbean> getBeans(int type) {
        ArrayList<ADbean> ofType = new ArrayList<>();
        for (ADbean bean : beans) {
            if (bean.type == type) {
                ofType.add(bean);
            }
        }
        return ofType;
    }
}
