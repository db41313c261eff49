/*
 * Tests the real-name dialog on a bare FragmentActivity against a local backend, with a phone
 * account registered and logged in before the host is built. The one test follows the form's
 * checks in order, name first and then ID number. It confirms that neither refusal reaches bindId,
 * then submits, checks the stored "fcm" flag and that the dialog is removed. Last, it opens the
 * forced variant. show gives every dialog the same tag, "realName", which the removal check looks
 * up.
 */
package com.tencent.tmgp.ztxy;

import static com.tencent.tmgp.ztxy.ScreenSupport.AZ;
import static com.tencent.tmgp.ztxy.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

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
        reset();
        // startBackend also points Constants.BASE_URL at this server, so it must run before the
        // login and before the dialog posts anything.
        server = startBackend();
        registerPhone(server, "13900000005", "abc12345").login();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void formChecksBothFieldsThenBindsAndCloses() {
        RealNameAuthDF dialog = show(false);
        View form = dialog.getView();
        assertEquals(View.VISIBLE, form.findViewById(R.id.next).getVisibility());
        form.findViewById(R.id.ljrz).performClick();
        // With both fields empty only the name is reported; the ID message appears only once a
        // name is typed.
        assertEquals("请输入姓名", toast());
        type(form, R.id.name, "张三");
        form.findViewById(R.id.ljrz).performClick();
        assertEquals("请输入身份证", toast());
        assertTrue(requests(server, AZ + "bindId").isEmpty());

        type(form, R.id.num, "11010119900101123X");
        form.findViewById(R.id.ljrz).performClick();
        // The bind answer comes back on another thread, so the looper is run until the success
        // toast appears instead of being idled once.
        idleUntil(() -> "认证成功".equals(toast()));
        // The leading space anchors "realname=" at a key boundary in the logged "> POST <path> k=v
        // …" line.
        assertTrue(requests(server, AZ + "bindId").get(0).contains(" realname=张三 idNumber=11010119900101123X"));
        // reset cleared SPUtils in setUp, so this 1 can only come from this submit.
        assertEquals(1, SPUtils.getInstance().getInt("fcm"));
        // A further idle lets the dismissal's fragment transaction run before the tag lookup.
        idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("realName"));

        // Reusing the tag works only because the first dialog has already been removed.
        RealNameAuthDF forced = show(true);
        assertEquals(View.GONE, forced.getView().findViewById(R.id.next).getVisibility()); // isForce: no "next"
        forced.getDialog().onBackPressed(); // nor does back close it
        idle();
        assertTrue(forced.getDialog().isShowing());
    }

    private RealNameAuthDF show(boolean isForce) {
        RealNameAuthDF dialog = new RealNameAuthDF();
        Bundle args = new Bundle();
        args.putBoolean("isForce", isForce);
        dialog.setArguments(args);
        dialog.show(host.getSupportFragmentManager(), "realName");
        // Running the pending show transaction here makes getView non-null for the caller.
        idle();
        return dialog;
    }
}
