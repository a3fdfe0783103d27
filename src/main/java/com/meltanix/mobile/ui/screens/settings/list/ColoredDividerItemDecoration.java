/*
 * Draws a coloured horizontal line under each row of a settings list and reserves room for it.
 * getItemOffsets adds a bottom gap equal to the stroke width. When the channel allows premier
 * status, that gap also gets side margins, and view types 3 and 4 get no gap at all. onDraw then
 * draws a line just below each child. It skips types 3 and 4 unless the account auth feature is on
 * and the user still needs to log in.
 */
package com.meltanix.mobile.ui.screens.settings.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dravetec.core.AppClass;
import com.dravetec.core.adobe.SharedAuthModelImpl;
import com.dravetec.core.model.optimizely.Feature;
import com.dravetec.core.model.optimizely.OptimizelyModelImpl;
import com.meltanix.mobile.R;

public class ColoredDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint;

    public ColoredDividerItemDecoration(Context context, int color, float strokeWidth) {
        paint = new Paint();
        paint.setColor(color);
        // The width is given in dp and stored in pixels, so it scales with screen density: 1 dp at
        // density 3.0 becomes 3 px.
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        int position = lp.getViewAdapterPosition();

        if (AppClass.getChannelConfiguration().isPremierStatusAllowed()) {
            int type = parent.getAdapter().getItemViewType(position);
            Resources resources = view.getContext().getResources();
            // Side margin in pixels, applied equally to the left and right of every divided row in
            // the premier layout.
            int margin = resources.getDimensionPixelSize(R.dimen.account_item_side_spacing);
                //exclude this typed views(is using overriding backgrounds) from the dividers showing
                if(type == 3 || type == 4){
                    outRect.setEmpty();
                }else{
                    // The bottom gap is the stroke width truncated to int, so a 2.5 px stroke
                    // reserves 2 px.
                    outRect.set(margin, 0, margin, (int) paint.getStrokeWidth());
                }

        } else {
            // Add divider after each item
            if (position < state.getItemCount()) {
                outRect.set(0, 0, 0, (int) paint.getStrokeWidth());
            } else {
                outRect.setEmpty();
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int startPadding = 0;
        // A drawn line is centred on its y coordinate, so moving it down by half the stroke keeps
        // it inside the gap below the child. With a 4 px stroke, offset is 2 and the line covers
        // bottom to bottom + 4.
        int offset         = (int) (paint.getStrokeWidth() / 2);

        for ( int i = 0; i < parent.getChildCount(); i++ ) {
            View view = parent.getChildAt(i);
            View containerView = view;

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)containerView.getLayoutParams();

            int position = params.getViewAdapterPosition();
            int type     = parent.getAdapter().getItemViewType(position);

            // Account items only get a divider while the account auth feature asks for a login
            if(type == 3 || type == 4){
                // Both checks run again for every type 3 or 4 child on each draw pass, so a change
                // in feature or login state shows on the next redraw.
                if( !OptimizelyModelImpl.INSTANCE.isFeatureEnabledBlocking(Feature.AMCN_ACCOUNT_AUTH) || !(SharedAuthModelImpl.INSTANCE.needToLogin() )){
                    continue ;
                }
            }

            if (position < state.getItemCount() ) {
                // The line spans the child's own left and right edges, so the side margins from
                // getItemOffsets stay undrawn.
                c.drawLine(containerView.getLeft() - startPadding, containerView.getBottom() + offset,
                        containerView.getRight(), containerView.getBottom() + offset, paint);
            }
        }
    }
}
