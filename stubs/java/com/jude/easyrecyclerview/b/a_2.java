// Stands in for EasyRecyclerView's DividerDecoration under the letter name the app calls it (com.jude:easyrecyclerview).
package com.jude.easyrecyclerview.b;

import com.jude.easyrecyclerview.decoration.DividerDecoration;

public class a_2 extends DividerDecoration {

    public a_2(int color, int height) {
        super(color, height);
    }

    public a_2(int color, int height, int paddingLeft, int paddingRight) {
        super(color, height, paddingLeft, paddingRight);
    }
}
