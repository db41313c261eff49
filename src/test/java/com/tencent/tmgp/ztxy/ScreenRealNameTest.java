package com.tencent.tmgp.ztxy;

import static com.tencent.tmgp.ztxy.ScreenSupport.AZ;
import static com.tencent.tmgp.ztxy.ScreenSupport.requests;
import static com.tencent.tmgp.ztxy.ScreenSupport.toast;
import static com.tencent.tmgp.ztxy.ScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.SPUtils;
import com.tencent.tmgp.ztxy.view.RealNameAuthDF;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The real-name dialog (RealNameAuthDF). Nothing in the app shows it yet: it is shown on a bare activity. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRealNameTest {
    private BackendServer server;
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        server = ScreenSupport.startBackend();
        ScreenSupport.registerAndLogin(server, "13900000005");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        ScreenSupport.stopBackend(server);
    }

    @Test
    public void formChecksBothFieldsThenBindsAndCloses() {
        RealNameAuthDF dialog = show(false);
        View form = dialog.getView();
        assertEquals(View.VISIBLE, form.findViewById(R.id.next).getVisibility());
        form.findViewById(R.id.ljrz).performClick();
        assertEquals("请输入姓名", toast());
        ((EditText) form.findViewById(R.id.name)).setText("张三");
        form.findViewById(R.id.ljrz).performClick();
        assertEquals("请输入身份证", toast());
        assertTrue(requests(server, AZ + "bindId").isEmpty());

        ((EditText) form.findViewById(R.id.num)).setText("11010119900101123X");
        form.findViewById(R.id.ljrz).performClick();
        waitFor(() -> "认证成功".equals(toast()));
        assertTrue(requests(server, AZ + "bindId").get(0).contains(" realname=张三 idNumber=11010119900101123X"));
        assertEquals(1, SPUtils.getInstance().getInt("fcm"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("realName"));

        assertEquals(View.GONE, show(true).getView().findViewById(R.id.next).getVisibility()); // isForce: no "next"
    }

    private RealNameAuthDF show(boolean isForce) {
        RealNameAuthDF dialog = new RealNameAuthDF();
        Bundle args = new Bundle();
        args.putBoolean("isForce", isForce);
        dialog.setArguments(args);
        dialog.show(host.getSupportFragmentManager(), "realName");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }
}
