package app.overlay.ui;

import com.dalsafen.ssr.WidgetService;

/**
 * Kotlin suspend lambda whose body reports step 0 with the text "Init FFMPEG"; the sibling
 * coroutines report 15, 30 and 50.
 */
@s4.e_2(c = "com.dalsafen.ssr.WidgetService$initializeFFMPEG$1", f = "WidgetService.kt", l = {}, m = "invokeSuspend")
public final class InitFfmpegCoroutine extends s4.i_2 implements y4.p_2 {
    public final WidgetService service;

    public InitFfmpegCoroutine(WidgetService widgetService, q4.d<? super InitFfmpegCoroutine> continuation) {
        super(continuation);
        this.service = widgetService;
    }

    @Override
    public final q4.d<o4.e_2> a(Object obj, q4.d<?> continuation) {
        return (q4.d<o4.e_2>) (q4.d) new InitFfmpegCoroutine(this.service, (q4.d) continuation);
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        // Builds a fresh instance and runs its body at once; the body never suspends, so it always
        // returns Unit.
        InitFfmpegCoroutine coroutine = (InitFfmpegCoroutine) (Object) a((h5.x_2) obj, (q4.d) obj2);
        o4.e_2 unit = o4.e_2.a;
        coroutine.f(unit);
        return unit;
    }

    @Override
    public final Object f(Object obj) {
        a1.c0_2.e0(obj);
        this.service.updateProgress(0, "Init FFMPEG");
        return o4.e_2.a;
    }
}
