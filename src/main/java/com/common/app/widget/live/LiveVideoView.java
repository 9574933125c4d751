/*
 * Lays out four seat views in one block. It switches between a 2x2 grid and a layout where one
 * seat fills the left side while the other three stack on the right. Sizes are computed once in
 * initLayout, and each layout method rewrites the four kept LayoutParams objects. A tap on a seat
 * toggles it between large and grid, or requests that seat through LiveRoomManager when the seat
 * is empty and the room conditions hold. getSeat and getLiveAnchor give other code 1-based access
 * to the seats and to the occupied seats' anchors.
 */
package com.common.app.widget.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.common.app.common.util.ScreenUtils;
import com.common.app.network.response.Anchor;
import com.common.app.ui.live.LiveRoomManager;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class LiveVideoView extends FrameLayout {
    private LiveView firstSeat, secondSeat, thirdSeat, fourthSeat;
    /**
     * Index i holds seat i + 1, so getSeat and the click handlers use 1-based positions over this
     * 0-based array.
     */
    private LiveView[] seats = new LiveView[4];
    /**
     * Each seat keeps one params object for its lifetime. The layout methods mutate it and call
     * setLayoutParams again so the change is applied.
     */
    private FrameLayout.LayoutParams firstParams, secondParams, thirdParams, fourthParams;

    private int itemSize;
    private int gap, marginLeft, verticalGap, maxWidth;
    /**
     * These are derived in initLayout so the one-large layout fills the same square as the grid:
     * its height equals the grid's, and largeWidth plus gap plus smallSize equals that too.
     */
    private int smallSize, largeWidth, largeHeight;
    /**
     * 0 is the equal grid, and 1 to 4 name the enlarged seat. The click handlers compare against
     * this to toggle back.
     */
    private int layoutMode = 0;

    public LiveVideoView(Context context) {
        super(context);
        initLayout();
    }

    public LiveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public LiveVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    void initLayout() {
        itemSize = ScreenUtils.getSpanWidth(getContext(), 31f, 2);
        marginLeft = (int) ScreenUtils.dpToPx(getContext(), 12);
        gap = (int) ScreenUtils.dpToPx(getContext(), 7);
        verticalGap = (int) ScreenUtils.dpToPx(getContext(), 6);
        maxWidth = (int) ScreenUtils.dpToPx(getContext(), 59);
        // Example with itemSize 150, gap 14 and verticalGap 12 pixels: largeHeight = 314,
        // smallSize = (314 - 24) / 3 = 96 after integer division, and largeWidth = 314 - 14 - 96 =
        // 204. Then 204 + 14 + 96 = 314, so the large layout matches the grid's width.
        largeHeight = itemSize * 2 + gap;
        // Three small seats and two vertical gaps must fit in largeHeight. Integer division can
        // leave up to two pixels unused at the bottom, as in 3 × 96 + 24 = 312.
        smallSize = (largeHeight - verticalGap * 2) / 3;
        largeWidth = largeHeight - gap - smallSize;

        Logger.d("live video base with:" + itemSize);

        // The view starts as the equal grid: seats 1 and 2 on the top row, 3 and 4 below,
        // separated by gap in both directions.
        firstParams = new LayoutParams(itemSize, itemSize);
        firstParams.leftMargin = marginLeft;
        firstSeat = new LiveView(getContext());
        firstSeat.setPosition("1");
        seats[0] = firstSeat;
        addView(firstSeat, firstParams);

        secondParams = new LayoutParams(itemSize, itemSize);
        secondParams.leftMargin = marginLeft + gap + itemSize;
        secondSeat = new LiveView(getContext());
        secondSeat.setPosition("2");
        seats[1] = secondSeat;
        addView(secondSeat, secondParams);

        thirdParams = new LayoutParams(itemSize, itemSize);
        thirdParams.leftMargin = marginLeft;
        thirdParams.topMargin = gap + itemSize;
        thirdSeat = new LiveView(getContext());
        thirdSeat.setPosition("3");
        seats[2] = thirdSeat;
        addView(thirdSeat, thirdParams);

        fourthParams = new LayoutParams(itemSize, itemSize);
        fourthParams.leftMargin = marginLeft + gap + itemSize;
        fourthParams.topMargin = gap + itemSize;
        fourthSeat = new LiveView(getContext());
        fourthSeat.setPosition("4");
        seats[3] = fourthSeat;
        addView(fourthSeat, fourthParams);

        initClickListeners();


    }

    private void initClickListeners() {
        firstSeat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An occupied seat only toggles size: tapping the seat that is already large
                // returns to the grid, and any other tap enlarges this one.
                if (firstSeat.hasAnchor()) {
                    if (layoutMode == 1) {
                        layoutEqual();
                    } else {
                        layoutFirstLarge();
                    }
                } else {
                    // For an empty seat, a request for position 1 is sent when the room anchor's
                    // is_anchor is 1 and LiveRoomManager.onMike is false. Otherwise the tap
                    // toggles the layout just as for an occupied seat.
                    if (LiveRoomManager.room.anchor.is_anchor == 1 && !LiveRoomManager.onMike) {
                        LiveRoomManager.requestSeat(getContext(), 1, firstSeat);
                    } else if (layoutMode == 1) {
                        layoutEqual();
                    } else {
                        layoutFirstLarge();
                    }

                }
            }
        });

        // Same rules as seat 1, using position 2 and layoutMode 2.
        secondSeat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (secondSeat.hasAnchor()) {
                    if (layoutMode == 2) {
                        layoutEqual();
                    } else {
                        layoutSecondLarge();
                    }
                } else {
                    if (LiveRoomManager.room.anchor.is_anchor == 1 && !LiveRoomManager.onMike) {
                        LiveRoomManager.requestSeat(getContext(), 2, secondSeat);
                    } else if (layoutMode == 2) {
                        layoutEqual();
                    } else {
                        layoutSecondLarge();
                    }

                }
            }
        });
        // Same rules, using position 3 and layoutMode 3.
        thirdSeat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thirdSeat.hasAnchor()) {
                    if (layoutMode == 3) {
                        layoutEqual();
                    } else {
                        layoutThirdLarge();
                    }
                } else {
                    if (LiveRoomManager.room.anchor.is_anchor == 1 && !LiveRoomManager.onMike) {
                        LiveRoomManager.requestSeat(getContext(), 3, thirdSeat);
                    } else if (layoutMode == 3) {
                        layoutEqual();
                    } else {
                        layoutThirdLarge();
                    }

                }
            }
        });
        // Same rules, using position 4 and layoutMode 4.
        fourthSeat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fourthSeat.hasAnchor()) {
                    if (layoutMode == 4) {
                        layoutEqual();
                    } else {
                        layoutFourthLarge();
                    }
                } else {
                    if (LiveRoomManager.room.anchor.is_anchor == 1 && !LiveRoomManager.onMike) {
                        LiveRoomManager.requestSeat(getContext(), 4, fourthSeat);
                    } else if (layoutMode == 4) {
                        layoutEqual();
                    } else {
                        layoutFourthLarge();
                    }

                }
            }
        });
    }

    /**
     * Every seat returns to itemSize and its grid cell, including topMargin 0 for the top row,
     * because a large layout may have moved any seat.
     */
    private void layoutEqual() {
        firstParams.width = itemSize;
        firstParams.height = itemSize;

        firstParams.leftMargin = marginLeft;
        firstParams.topMargin = 0;

        firstSeat.setLayoutParams(firstParams);
        secondParams.width = itemSize;
        secondParams.height = itemSize;

        secondParams.leftMargin = itemSize + marginLeft + gap;
        secondParams.topMargin = 0;
        secondSeat.setLayoutParams(secondParams);

        thirdParams.width = itemSize;
        thirdParams.height = itemSize;

        thirdParams.leftMargin = marginLeft;
        thirdParams.topMargin = gap + itemSize;
        thirdSeat.setLayoutParams(thirdParams);


        fourthParams.width = itemSize;
        fourthParams.height = itemSize;

        fourthParams.leftMargin = marginLeft + gap + itemSize;
        fourthParams.topMargin = gap + itemSize;
        fourthSeat.setLayoutParams(fourthParams);
        layoutMode = 0;
    }

    /**
     * Seat 1 takes the left column at largeWidth by largeHeight. Seats 2, 3 and 4 stack in the
     * right column at smallSize, with their tops at 0, smallSize + verticalGap and 2 × (smallSize
     * + verticalGap).
     */
    private void layoutFirstLarge() {
        layoutMode = 1;

        firstParams.width = largeWidth;
        firstParams.height = largeHeight;

        firstParams.leftMargin = marginLeft;
        firstParams.topMargin = 0;

        firstSeat.setLayoutParams(firstParams);
        secondParams.width = smallSize;
        secondParams.height = smallSize;

        // The right column starts after the large seat and one gap. With marginLeft 24 and the
        // sizes from the initLayout example, that is 24 + 204 + 14 = 242.
        secondParams.leftMargin = largeWidth + marginLeft + gap;
        secondParams.topMargin = 0;
        secondSeat.setLayoutParams(secondParams);

        thirdParams.width = smallSize;
        thirdParams.height = smallSize;

        thirdParams.leftMargin = largeWidth + marginLeft + gap;
        thirdParams.topMargin = smallSize + verticalGap;
        thirdSeat.setLayoutParams(thirdParams);


        fourthParams.width = smallSize;
        fourthParams.height = smallSize;

        fourthParams.leftMargin = largeWidth + marginLeft + gap;
        fourthParams.topMargin = smallSize * 2 + verticalGap * 2;
        fourthSeat.setLayoutParams(fourthParams);
    }

    /**
     * Seat 2 takes the large left slot. Seat 1 moves to the top of the right column, while seats 3
     * and 4 keep the middle and bottom slots.
     */
    private void layoutSecondLarge() {
        layoutMode = 2;
        firstParams.width = smallSize;
        firstParams.height = smallSize;

        firstParams.leftMargin = largeWidth + marginLeft + gap;
        firstParams.topMargin = 0;

        firstSeat.setLayoutParams(firstParams);
        secondParams.width = largeWidth;
        secondParams.height = largeHeight;

        secondParams.leftMargin = marginLeft;
        secondParams.topMargin = 0;
        secondSeat.setLayoutParams(secondParams);

        thirdParams.width = smallSize;
        thirdParams.height = smallSize;

        thirdParams.leftMargin = largeWidth + marginLeft + gap;
        thirdParams.topMargin = smallSize + verticalGap;
        thirdSeat.setLayoutParams(thirdParams);


        fourthParams.width = smallSize;
        fourthParams.height = smallSize;

        fourthParams.leftMargin = largeWidth + marginLeft + gap;
        fourthParams.topMargin = smallSize * 2 + verticalGap * 2;
        fourthSeat.setLayoutParams(fourthParams);
    }

    /**
     * Seat 3 becomes large, and the right column holds seats 1, 2 and 4 from top to bottom,
     * keeping seat order.
     */
    private void layoutThirdLarge() {
        layoutMode = 3;
        firstParams.width = smallSize;
        firstParams.height = smallSize;

        firstParams.leftMargin = largeWidth + marginLeft + gap;
        firstParams.topMargin = 0;

        firstSeat.setLayoutParams(firstParams);
        secondParams.width = smallSize;
        secondParams.height = smallSize;

        secondParams.leftMargin = largeWidth + marginLeft + gap;
        secondParams.topMargin = smallSize + verticalGap;
        secondSeat.setLayoutParams(secondParams);

        thirdParams.width = largeWidth;
        thirdParams.height = largeHeight;

        thirdParams.leftMargin = marginLeft;
        thirdParams.topMargin = 0;
        thirdSeat.setLayoutParams(thirdParams);


        fourthParams.width = smallSize;
        fourthParams.height = smallSize;

        fourthParams.leftMargin = largeWidth + marginLeft + gap;
        fourthParams.topMargin = smallSize * 2 + verticalGap * 2;
        fourthSeat.setLayoutParams(fourthParams);
    }

    /**
     * Seat 4 becomes large, and seats 1, 2 and 3 fill the right column in order.
     */
    private void layoutFourthLarge() {
        layoutMode = 4;
        firstParams.width = smallSize;
        firstParams.height = smallSize;

        firstParams.leftMargin = largeWidth + marginLeft + gap;
        firstParams.topMargin = 0;

        firstSeat.setLayoutParams(firstParams);
        secondParams.width = smallSize;
        secondParams.height = smallSize;

        secondParams.leftMargin = largeWidth + marginLeft + gap;
        secondParams.topMargin = smallSize + verticalGap;
        secondSeat.setLayoutParams(secondParams);

        thirdParams.width = smallSize;
        thirdParams.height = smallSize;

        thirdParams.leftMargin = largeWidth + marginLeft + gap;
        thirdParams.topMargin = smallSize * 2 + verticalGap * 2;
        thirdSeat.setLayoutParams(thirdParams);


        fourthParams.width = largeWidth;
        fourthParams.height = largeHeight;

        fourthParams.leftMargin = marginLeft;
        fourthParams.topMargin = 0;
        fourthSeat.setLayoutParams(fourthParams);
    }

    /**
     * position runs from 1 to 4, and any other value throws ArrayIndexOutOfBoundsException.
     */
    public LiveView getSeat(int position) {
        return seats[position - 1];
    }

    /**
     * Collects the anchors of occupied seats in seat order 1 to 4 and sets isSelected to false on
     * each anchor returned by getAnchor, so callers get them all unselected. A block with no
     * occupied seats gives an empty list.
     */
    public List<Anchor> getLiveAnchor() {
        LiveView liveView;
        List<Anchor> anchors = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            liveView = seats[i];
            if (liveView.hasAnchor()) {
                Anchor anchor = liveView.getAnchor();
                anchor.isSelected = false;
                anchors.add(anchor);
            }
        }

        return anchors;
    }

}
