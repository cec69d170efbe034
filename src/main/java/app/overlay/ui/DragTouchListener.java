/*
 * Handles touches on WidgetService's floating paint button and tells a tap from a drag by the time
 * between press and release. A tap hides the button, reattaches the drawing overlay with its
 * strokes cleared, then builds and adds the drawing toolbar window. A drag moves the button with
 * the finger and snaps it onto the close target inside a close zone. On release it either removes
 * the overlay or docks the button to the left or right half. All positions and views live in the
 * service, and ACTION_DOWN must come first because it records the start values that MOVE and UP
 * use.
 */
package app.overlay.ui;

import kotlin.jvm.internal.Intrinsics;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalsafen.ssr.R;
import com.dalsafen.ssr.WidgetService;
import com.dalsafen.ssr.singltonpkg.DrawView;

import java.util.Calendar;

public final class DragTouchListener implements View.OnTouchListener {

    public DragTouchListener(WidgetService wService) {
        service = wService;
    }

    public final WidgetService service;
    /**
     * Wall-clock time of the last ACTION_DOWN, used on release to tell a tap from a drag.
     */
    public long clickTime;
    /**
     * Button window position at ACTION_DOWN. Moves add the finger's travel to these values.
     */
    public int tempParamX;
    public int tempParamY;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN.
     */
    public float tempX, tempY;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // A null event leaves action at -1, which matches no branch, so the touch is reported as
        // not consumed.
        int action = -1;
        if (event != null)
            action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            clickTime = Calendar.getInstance().getTimeInMillis();
            tempParamX = service.drawingLayoutParams.x;
            tempParamY = service.drawingLayoutParams.y;
            tempX = event.getRawX();
            tempY = event.getRawY();

            ImageView imageView = service.closeButtonImage;
            Intrinsics.checkNotNull(imageView);
            // The close target appears in its normal image each time a touch starts. MOVE swaps
            // the image while the finger is over the zone, and UP hides the target again.
            imageView.setImageResource(R.drawable.fb_close_btn_normal);
            ImageView imageView1 = service.closeButtonImage;
            Intrinsics.checkNotNull(imageView1);
            imageView1.setVisibility(View.VISIBLE);
        } else if (action == MotionEvent.ACTION_UP) {
            long elapsedTime = Calendar.getInstance().getTimeInMillis() - clickTime;
            ImageView imageView = service.closeButtonImage;
            Intrinsics.checkNotNull(imageView);
            imageView.setVisibility(View.INVISIBLE);

            // Under 100 ms between press and release counts as a tap however far the finger moved.
            // For example, a release 80 ms after the press is a tap, while 150 ms is a drag.
            if (elapsedTime < 100) //Clicked Event
            {
                View drawingOverlayView = service.drawingOverlayView;
                Intrinsics.checkNotNull(drawingOverlayView);
                // Both the paint button and the floating button are hidden while drawing, and this
                // listener never shows them again.
                drawingOverlayView.setVisibility(View.GONE);
                service.floatingButtonView.setVisibility(View.GONE);

                // Activate drawing
                {
                    FloatingDrawOverlay floatingDrawOverlay = service.floatingDrawWindow;

                    if (floatingDrawOverlay == null) {
                        // floatingDrawWindow must be set before the first tap. Otherwise an
                        // uninitialized-property exception is thrown here.
                        Intrinsics.throwUninitializedPropertyAccessException("floatingDrawWindow");
                        throw null;
                    }

                    // Removing an already attached overlay first keeps the addView below from
                    // adding the same view twice, which WindowManager rejects.
                    if (floatingDrawOverlay.isAttached) {
                        floatingDrawOverlay.windowManager.removeView(floatingDrawOverlay.floatView);
                        floatingDrawOverlay.isAttached = false;
                    }

                    floatingDrawOverlay.isAttached = true;
                    DrawView drawView = floatingDrawOverlay.drawView;
                    // Clearing the strokes and invalidating the view makes each tap start on a
                    // blank canvas instead of the previous drawing.
                    drawView.isCleared = true;
                    drawView.strokes.clear();
                    drawView.invalidate();
                    floatingDrawOverlay.windowManager.addView(floatingDrawOverlay.floatView, floatingDrawOverlay.layoutParams);
                }

                // Show the drawing toolbar
                View toolbarView = LayoutInflater.from(service).inflate(R.layout.drawing_interface, null);
                // The toolbar and its buttons are stored on the service so its other handlers can
                // reach them. A new toolbar is inflated on every tap.
                service.drawingToolbarView = toolbarView;
                Intrinsics.checkNotNull(toolbarView);
                service.exitButton = (ImageView) toolbarView.findViewById(R.id.btn_exitButton);
                service.undoButton = (ImageView) toolbarView.findViewById(R.id.btn_undo);
                service.redBrushView = (ImageView) toolbarView.findViewById(R.id.btn_col1);
                service.greenBrushView = (ImageView) toolbarView.findViewById(R.id.btn_col2);
                service.blueBrushView = (ImageView) toolbarView.findViewById(R.id.btn_col3);
                service.thinLineView = (ImageView) toolbarView.findViewById(R.id.btn_width1);
                service.mediumLineView = (ImageView) toolbarView.findViewById(R.id.btn_width2);
                service.heavyLineView = (ImageView) toolbarView.findViewById(R.id.btn_width3);

                Integer overlayType = service.overlayWindowType;
                Intrinsics.checkNotNull(overlayType);
                // FLAG_NOT_FOCUSABLE keeps the toolbar window from taking key focus, so key input
                // goes to the window behind it. TRANSLUCENT allows its transparent parts.
                WindowManager.LayoutParams toolbarParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        overlayType,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
                service.drawingToolbarParams = toolbarParams;
                toolbarParams.gravity = Gravity.TOP;
                // Places the toolbar a sixth of the screen height below the top, e.g. y = 400 on a
                // screen 2400 pixels tall.
                toolbarParams.y = service.screenHeight / 6;
                toolbarParams.x = 0;

                // Each toolbar button is paired here with a listener class and an index. Behavior
                // depends on this exact pairing, not on the view names.
                service.thinLineView.setOnClickListener(new StrokeColorClickListener(service, 0));
                service.mediumLineView.setOnClickListener(new DrawControlClickListener(service, 1));
                service.heavyLineView.setOnClickListener(new DrawActionClickListener(service, 0));
                service.redBrushView.setOnClickListener(new DrawToolClickListener(service, 1));
                service.greenBrushView.setOnClickListener(new StrokeColorClickListener(service, 1));
                service.blueBrushView.setOnClickListener(new DrawControlClickListener(service, 2));
                service.undoButton.setOnClickListener(new DrawActionClickListener(service, 1));
                service.exitButton.setOnClickListener(new DrawToolClickListener(service, 2));

                ViewManager toolbarManager = service.windowManager;
                Intrinsics.checkNotNull(toolbarManager);
                toolbarManager.addView(service.drawingToolbarView, service.drawingToolbarParams);
                // The toolbar window gets its own touch handler once it has been added.
                service.drawingToolbarView.setOnTouchListener(new OverlayDragListener(service));
            } else {
                //Drag Event
                service.drawingLayoutParams.x = tempParamX + (int) (event.getRawX() - tempX);
                service.drawingLayoutParams.y = tempParamY + (int) (event.getRawY() - tempY);

                // MOVE sets isPaintButtonOverCloseZone when the finger is over the close target. Releasing
                // there removes the overlay, tells this app that painting is off, and clears both
                // flags.
                if (service.isPaintButtonOverCloseZone) {
                    service.removeDrawingOverlay();

                    Intent i = new Intent("TurningOffPaint");
                    i.setPackage(service.getPackageName());
                    service.sendBroadcast(i);

                    service.isPaintButtonOverCloseZone = false;
                    AppState.showDrawing = false;
                } else {
                    // Docks the button to the side where the finger was released. At or past the
                    // midpoint the right-hand image shows and x becomes half the width, e.g. x =
                    // 540 for a release at rawX 700 on a 1080-wide screen. Otherwise the left
                    // image shows and x = -540.
                    if (event.getRawX() >= service.screenWidth / 2) {
                        ImageView imageView2 = service.rightPaintButtonView;
                        Intrinsics.checkNotNull(imageView2);
                        imageView2.setVisibility(View.VISIBLE);
                        ImageView imageView3 = service.leftPaintButtonView;
                        Intrinsics.checkNotNull(imageView3);
                        imageView3.setVisibility(View.INVISIBLE);

                        WindowManager.LayoutParams layoutParams = service.drawingLayoutParams;
                        Intrinsics.checkNotNull(layoutParams);

                        layoutParams.x = (service.screenWidth / 2);
                    } else {
                        ImageView imageView2 = service.rightPaintButtonView;
                        Intrinsics.checkNotNull(imageView2);
                        imageView2.setVisibility(View.INVISIBLE);
                        ImageView imageView3 = service.leftPaintButtonView;
                        Intrinsics.checkNotNull(imageView3);
                        imageView3.setVisibility(View.VISIBLE);

                        WindowManager.LayoutParams layoutParams = service.drawingLayoutParams;
                        Intrinsics.checkNotNull(layoutParams);

                        layoutParams.x = (-service.screenWidth / 2);
                    }

                    ViewManager viewManager = service.windowManager;
                    Intrinsics.checkNotNull(viewManager);
                    // The y from the drag is kept, and only x is docked.
                    viewManager.updateViewLayout(service.drawingOverlayView, service.drawingLayoutParams);
                }
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            //Drag Event
            service.drawingLayoutParams.x = tempParamX + (int) (event.getRawX() - tempX);
            // The same offset rule as on release, applied on every move so the button follows the
            // finger.
            service.drawingLayoutParams.y = tempParamY + (int) (event.getRawY() - tempY);

            // The portrait close zone is the bottom 20% of the height within the middle 40% of the
            // width. On 1080x2400 that is rawY ≥ 1920 and 324 < rawX < 756. The button snaps onto
            // the close target. In landscape the zone is the same width band from 30% to 50% of the
            // height, where the close target sits.
            if (event.getRawY() >= service.screenHeight * 0.8 && event.getRawX() < service.screenWidth * 0.7 && event.getRawX() > service.screenWidth * 0.3 && service.isPortrait) {
                ImageView imageView = service.closeButtonImage;
                Intrinsics.checkNotNull(imageView);
                imageView.setImageResource(R.drawable.fb_close_btn);
                WindowManager.LayoutParams layoutParams = service.drawingLayoutParams;
                Intrinsics.checkNotNull(layoutParams);
                WindowManager.LayoutParams layoutParams1 = service.closeButtonParams;
                Intrinsics.checkNotNull(layoutParams1);
                // Copies the close target's position so the button sits on it while the finger
                // stays in the zone.
                layoutParams.y = layoutParams1.y;
                WindowManager.LayoutParams layoutParams2 = service.drawingLayoutParams;
                Intrinsics.checkNotNull(layoutParams2);
                WindowManager.LayoutParams layoutParams3 = service.closeButtonParams;
                Intrinsics.checkNotNull(layoutParams3);
                layoutParams2.x = layoutParams3.x;
                ViewManager viewManager = service.windowManager;
                Intrinsics.checkNotNull(viewManager);
                viewManager.updateViewLayout(service.drawingOverlayView, service.drawingLayoutParams);
                service.isPaintButtonOverCloseZone = true;
            } else if (event.getRawY() >= service.screenHeight * 0.3 && event.getRawY() < service.screenHeight * 0.5 && event.getRawX() < service.screenWidth * 0.7 && event.getRawX() > service.screenWidth * 0.3 && !service.isPortrait) {
                ImageView imageView = service.closeButtonImage;
                Intrinsics.checkNotNull(imageView);
                imageView.setImageResource(R.drawable.fb_close_btn);
                WindowManager.LayoutParams layoutParams = service.drawingLayoutParams;
                Intrinsics.checkNotNull(layoutParams);
                // In landscape, y snaps to 30% of the height, e.g. 324 on a screen 1080 tall,
                // while x still comes from the close target.
                layoutParams.y = (int) (service.screenHeight * .3);
                WindowManager.LayoutParams layoutParams2 = service.drawingLayoutParams;
                Intrinsics.checkNotNull(layoutParams2);
                WindowManager.LayoutParams layoutParams3 = service.closeButtonParams;
                Intrinsics.checkNotNull(layoutParams3);
                layoutParams2.x = layoutParams3.x;
                ViewManager wmgr = service.windowManager;
                Intrinsics.checkNotNull(wmgr);
                wmgr.updateViewLayout(service.drawingOverlayView, service.drawingLayoutParams);
                service.isPaintButtonOverCloseZone = true;
            } else {
                // Outside both zones the close target returns to its normal image and the flag is
                // cleared, so a release here docks the button instead of closing it.
                ImageView imageView = service.closeButtonImage;
                Intrinsics.checkNotNull(imageView);
                imageView.setImageResource(R.drawable.fb_close_btn_normal);
                service.isPaintButtonOverCloseZone = false;
            }

            // isPaintButtonOnRight is true at or past the horizontal midpoint.
            service.isPaintButtonOnRight = (!(event.getRawX() < service.screenWidth / 2));

            //Update the layout with new coordinates
            ViewManager viewManager = service.windowManager;
            Intrinsics.checkNotNull(viewManager);
            // Applied on every move. Inside a zone, the snapped values set above are what gets
            // applied.
            viewManager.updateViewLayout(service.drawingOverlayView, service.drawingLayoutParams);
        } else
            return false;

        // DOWN, MOVE and UP are consumed. Any other action, such as CANCEL, has already returned
        // false.
        return true;
    }
}
