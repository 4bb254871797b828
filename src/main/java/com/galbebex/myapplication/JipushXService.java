/*
 * Declares a JCommonService subclass that adds nothing of its own.
 */
package com.galbebex.myapplication;

import cn.jpush.android.service.JCommonService;

public class JipushXService extends JCommonService {
    public JipushXService() {
    }
}
