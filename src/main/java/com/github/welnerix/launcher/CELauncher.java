/*
 * Starts the game through SDL by naming the single native library to load and building its
 * argument list from build-time and intent values. urlLaunchGame feeds getArguments by passing a
 * new "cmd" extra to a fresh instance of the same activity.
 */
package com.github.welnerix.launcher;

import android.content.Intent;

import com.github.welnerix.BuildConfig;

import org.libsdl.app.SDLActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 游戏启动 Activity：把游戏库和启动参数交给 SDL。参数为 BuildConfig.COMMAND_LINE 的各项，
 * 后接 Intent 中 "cmd" 附加参数的各项（均以逗号分隔）。
 */
public class CELauncher extends SDLActivity {

    @Override
    protected String[] getLibraries() {
        return new String[]{BuildConfig.EXECUTE_TARGET};
    }

    @Override
    protected String[] getArguments() {
        // The list is copied into an ArrayList because the list from Arrays.asList has a fixed
        // size, and addAll on it would throw.
        List<String> args = new ArrayList<>(Arrays.asList(BuildConfig.COMMAND_LINE.split(",")));
        String cmd = getIntent().getStringExtra("cmd");
        if (cmd != null && cmd.length() > 0) {
            args.addAll(Arrays.asList(cmd.split(",")));
        }
        return args.toArray(new String[0]);
    }

    /**
     * 以新的游戏 id 重新启动：新开一个本 Activity（清空当前任务），并结束正在运行的这个。
     */
    protected void urlLaunchGame(String id) {
        Intent intent = new Intent(this, getClass());
        // For id 42 the new instance gets COMMAND_LINE's items followed by "game=42" and
        // "url_launch".
        intent.putExtra("cmd", "game=" + id + ",url_launch");
        // CLEAR_TASK only takes effect together with NEW_TASK, so the relaunched activity starts
        // in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
