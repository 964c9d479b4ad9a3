/*
 * Runs a named Lua script just before show, cancel and dismiss, passing the dialog as the only
 * argument to the script's global "main". Scripts run only after setNameAndILuaAdapter has
 * supplied both a non-empty name and an adapter. Exceptions from the super calls and from the
 * scripts are printed rather than thrown.
 */
package com.valtarix.android.foundation.framework;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

public class OBDialog extends Dialog {

    private String mLuaName;
    private ILuaAdapter mLuaAdapter;

    protected OBDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected OBDialog(Context context, int theme) {
        super(context, theme);
    }

    protected OBDialog(Context context) {
        super(context);
    }

    /**
     * Both values are needed. With a null adapter or an empty name, the overrides below skip their
     * scripts.
     */
    public void setNameAndILuaAdapter(String name, ILuaAdapter adapter) {
        this.mLuaName = name;
        this.mLuaAdapter = adapter;
    }

    @Override
    public void show() {
        if (!TextUtils.isEmpty(this.mLuaName) && mLuaAdapter != null) {
            // The script runs before the window is shown, even if super.show then fails.
            lauchLuaScript("/QQStock/" + mLuaName + "/show");
        }
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void cancel() {
        if (!TextUtils.isEmpty(this.mLuaName) && mLuaAdapter != null) {
            // The platform's cancel goes on to call dismiss, which is overridden here, so
            // cancelling runs the cancel script and then the dismiss script.
            lauchLuaScript("/QQStock/" + mLuaName + "/cancel");
        }
        try {
            super.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void dismiss() {
        if (!TextUtils.isEmpty(this.mLuaName) && mLuaAdapter != null) {
            lauchLuaScript("/QQStock/" + mLuaName + "/dismiss");
        }
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void lauchLuaScript(String luaFilePath) {
        if (mLuaAdapter != null && !TextUtils.isEmpty(luaFilePath)) {
            // Only the exact path is tried, with no version-prefixed lookup as in the activity.
            // The state is created inside the try, so the null check in finally covers a failing
            // newLuaState.
            String resultLuaScript = mLuaAdapter.getLuaScript(luaFilePath);
            if (!TextUtils.isEmpty(resultLuaScript)) {
                LuaState luaState = null;
                try {
                    luaState = LuaStateFactory.newLuaState();
                    luaState.LdoString(resultLuaScript);
                    luaState.getField(LuaState.LUA_GLOBALSINDEX, "main");
                    luaState.pushJavaObject(this);
                    // The dialog is the only argument, and any results are discarded.
                    luaState.call(1, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (luaState != null) {
                        luaState.close();
                    }
                }
            }
        }
    }
}
