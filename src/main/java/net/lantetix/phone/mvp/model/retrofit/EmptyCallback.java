package net.lantetix.phone.mvp.model.retrofit;

/**
 * Both overrides are empty, so either outcome is ignored.
 */
public class EmptyCallback<T> implements e.d_2<T> {
    @Override
    public void a(e.b_2<T> call, e.m<T> response) {
    }

    @Override
    public void a(e.b_2<T> call, Throwable t) {
    }
}
