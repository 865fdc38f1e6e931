// Stand-in for the leanback UI toolkit's ClassPresenterSelector: picks a presenter by the item's class.
package android.support.v17.leanback.widget;

import java.util.HashMap;
import java.util.Map;

public class ClassPresenterSelector extends PresenterSelector {

    private final Map<Class<?>, Presenter> presenters = new HashMap<>();

    public void addClassPresenter(Class<?> cls, Presenter presenter) {
        presenters.put(cls, presenter);
    }

    @Override
    public Presenter getPresenter(Object item) {
        for (Class<?> cls = item.getClass(); cls != null; cls = cls.getSuperclass()) {
            Presenter presenter = presenters.get(cls);
            if (presenter != null) {
                return presenter;
            }
        }
        return null;
    }
}
