/*
 * Drives the app from its launcher page like a manual run, not an assertion suite. It starts the
 * local OA server, then pumps the main looper until the launcher starts another activity. It
 * builds that activity from the captured intent. If the page has an organList field, it keeps
 * pumping while that list is empty. Finally it prints the visible texts and saves a PNG of the
 * window. tearDown stops the server whether or not start succeeds.
 */
package com.evbenia.oa.cloud;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbenia.oa.cloud.activity.login.LauncherActivity;
import com.evbenia.oa.cloud.stub.OaServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动命令（不属于普通测试）：mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * 从 LauncherActivity 启动应用，打印到达的页面及其文字，并保存为 target/start-screen.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @After
    public void tearDown() {
        OaServer.stop();
    }

    @Test
    public void start() throws Exception {
        OaServer.start();
        // setup() runs the launcher through create, start and resume, so its background wait
        // begins here.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        // 启动页在后台线程等待登录（没有保存的登录时等 15 秒）再打开下一页；OkHttp 回调也在后台线程，
        // 所以每轮推进一次主线程 Looper，最多等 30 秒
        Intent next = null;
        long deadline = System.currentTimeMillis() + 30000;
        // The deadline is wall-clock time, and idle() also moves the simulated clock 200 ms each
        // round, so simulated timeouts pass faster than real time.
        while (next == null && System.currentTimeMillis() < deadline) {
            idle();
            // getNextStartedActivity removes the intent from the shadow's queue, so the loop stops
            // at the first page the launcher opens.
            next = shadowOf(launcher).getNextStartedActivity();
        }
        if (next == null) throw new AssertionError("启动页没有打开下一个页面");

        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // Building with the captured intent keeps its extras, as a real launch would.
        Activity activity = Robolectric.buildActivity(type, next).setup().get();
        // 登录页：等单位列表（LoginActivity.organList）从 OA 服务端加载完
        List<?> organList = (List<?>) field(activity, "organList");
        deadline = System.currentTimeMillis() + 10000;
        // Always at least five rounds; after that it continues only while a non-null list is still
        // empty and the 10 second deadline has not passed. A null list stops it after exactly five
        // rounds.
        for (int i = 0; i < 5 || (organList != null && organList.isEmpty() && System.currentTimeMillis() < deadline); i++) {
            idle();
        }

        System.out.println("页面：" + activity.getClass().getName());
        if (organList != null) System.out.println("单位列表：" + organList);
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);

        // Sized to the laid-out decor view; a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // The relative path resolves against the working directory, so target/ is created there
        // when it is missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("截图：" + png.getAbsolutePath());
    }

    /**
     * The real sleep lets OkHttp and other background threads post their work, and idleFor then
     * runs the tasks that are due while advancing the paused looper clock.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static Object field(Object target, String name) throws IllegalAccessException {
        // Walks from the runtime class up through each superclass, so private fields declared in a
        // parent class are found too.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        // A hidden view makes its whole subtree not shown, so returning here prunes it in one
        // step.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins over hint; a hint is printed only for an empty field and is marked with
            // brackets.
            if (!TextUtils.isEmpty(text.getText())) System.out.println("  " + text.getText());
            else if (!TextUtils.isEmpty(text.getHint())) System.out.println("  [" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
