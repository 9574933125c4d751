// Stands in for EasyRecyclerView's SpaceDecoration under the letter name the app calls it (com.jude:easyrecyclerview).
package com.jude.easyrecyclerview.b;

import com.jude.easyrecyclerview.decoration.SpaceDecoration;

public class b_2 extends SpaceDecoration {

    public b_2(int space) {
        super(space);
    }
}
