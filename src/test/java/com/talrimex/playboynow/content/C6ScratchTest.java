package com.talrimex.playboynow.content;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talrimex.playboynow.main.MainActivity;

import org.junit.Test;

public class C6ScratchTest extends ContentTestBase {

    @Test
    public void explore() {
        MainActivity main = openFeed();
        for (int t = 0; t < 3; t++) { com.talrimex.playboynow.dto.ContentDTO c = com.talrimex.playboynow.manager.ContentManager.getInstance(main).getContentDTO(0, t);
        if (c != null) for (String id : c.resultEntryIDs) System.out.println("ROW " + id + " " + com.talrimex.playboynow.manager.ContentManager.getInstance(main).getResult(id).type + " tab" + t); }
        tapRow(main, "What the Night Nurse Knows");
        await("article", () -> texts(main.getWindow().getDecorView()).contains("47"));
        System.out.println("TEXTS " + texts(main.getWindow().getDecorView()));
        dump(main.getWindow().getDecorView(), "");
    }

    static void dump(View v, String ind) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + " " + v.getWidth() + "x" + v.getHeight()
                + (v instanceof ListView ? " count=" + ((ListView) v).getCount() : ""));
        if (v instanceof ViewGroup && !(v instanceof android.webkit.WebView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
        }
    }
}
