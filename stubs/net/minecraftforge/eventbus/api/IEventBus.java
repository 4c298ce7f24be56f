// Stand-in for Forge's event bus, which no registry here serves: it dispatches posted events to
// @SubscribeEvent methods of registered objects and to added listeners.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class IEventBus {
    private final List<Object> targets = new CopyOnWriteArrayList<>();
    private final List<Consumer<Object>> listeners = new CopyOnWriteArrayList<>();

    public void register(Object target) {
        targets.add(target);
    }

    /** The stand-in's buses post one kind of event to added listeners, so each gets every event. */
    @SuppressWarnings("unchecked")
    public <T> void addListener(Consumer<T> listener) {
        listeners.add((Consumer<Object>) listener);
    }

    public void post(Object event) throws ReflectiveOperationException {
        for (Object target : targets) {
            // Forge registers a Class's static handlers; this scans the Class object's own methods
            // instead.
            for (Method method : target.getClass().getMethods()) {
                if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(target, event);
                }
            }
        }
        for (Consumer<Object> listener : listeners) listener.accept(event);
    }
}
