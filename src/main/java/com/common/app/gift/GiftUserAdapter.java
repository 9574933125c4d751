/*
 * Builds rows for a list of Anchor items: each row is an AnchorViewHolder that inflates
 * item_gift_user and hands its Anchor to a GiftUserView. Tapping a row flips that Anchor's
 * isSelected flag, repaints the row's selected state and then tells the one registered
 * GiftUserSelectListener. Because the flag is stored on the Anchor objects, any code holding the
 * same objects can read the selection later.
 */
package com.common.app.gift;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.common.app.R;
import com.common.app.network.response.Anchor;
import com.common.app.widget.live.GiftUserView;

public class GiftUserAdapter extends com.jude.easyrecyclerview.a.e<Anchor> {
    private GiftUserSelectListener listener;

    public GiftUserAdapter(Context context) {
        super(context);
    }

    public void setOnSelectListener(GiftUserSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public com.jude.easyrecyclerview.a.a_2 a(ViewGroup parent, int viewType) {
        return new AnchorViewHolder(parent);
    }

    public interface GiftUserSelectListener {
        void onSelect(Anchor anchor);
    }

    private class AnchorViewHolder extends com.jude.easyrecyclerview.a.a_2<Anchor> {
        private GiftUserView userView;

        AnchorViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_gift_user);

            userView = (GiftUserView) b(R.id.gift_user_view);
        }

        @Override
        public void a(final Anchor anchor) {
            super.a(anchor);
            userView.setData(anchor);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped before the listener runs, so onSelect already sees the
                    // new value. No other row is rebound here.
                    anchor.isSelected = !anchor.isSelected;
                    userView.setSelectedState(anchor.isSelected);
                    if (listener != null) {
                        listener.onSelect(anchor);
                    }
                }
            });
        }
    }
}
