// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** A bus that keeps its listeners in a list and calls them in priority order, then in the order added. */
public class EventBus implements IEventBus {
    // Event classes each lambda class has turned down, so it is not tried (and does not throw) again, on any bus.
    private static final Map<Class<?>, Set<Class<?>>> REFUSED = new ConcurrentHashMap<>();

    private record Listener(Class<?> type, Type generic, EventPriority priority, boolean receiveCanceled, Consumer<Event> call, Object lambda) {
        boolean accepts(Event event) {
            if (!type.isInstance(event)) return false;
            // A GenericEvent listener declared with a type argument gets only events of that exact type.
            return generic == null || !(event instanceof GenericEvent<?> g) || generic == g.getGenericType();
        }
    }

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        for (Method m : methods(cls)) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(m.getModifiers()) != statics) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take one Event");
            m.setAccessible(true);
            Object receiver = statics ? null : target;
            listeners.add(new Listener(m.getParameterTypes()[0], genericType(m.getGenericParameterTypes()[0]), sub.priority(),
                    sub.receiveCanceled(), e -> invoke(m, receiver, e), null));
        }
    }

    private static Type genericType(Type param) {
        if (param instanceof ParameterizedType p && p.getActualTypeArguments().length == 1) {
            Type arg = p.getActualTypeArguments()[0];
            if (arg instanceof ParameterizedType pa) return pa.getRawType();
            if (arg instanceof Class<?>) return arg;
        }
        return null;
    }

    private static List<Method> methods(Class<?> cls) {
        List<Method> out = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods()) out.add(m);
        return out;
    }

    private static void invoke(Method m, Object receiver, Event e) {
        try {
            m.invoke(receiver, e);
        } catch (InvocationTargetException ex) {
            Throwable t = ex.getCause();
            if (t instanceof RuntimeException r) throw r;
            if (t instanceof Error err) throw err;
            throw new RuntimeException(t);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, consumer);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        listeners.add(new Listener(null, null, priority, false, (Consumer<Event>) consumer, consumer));
    }

    @Override
    public boolean post(Event event) {
        List<Listener> order = new ArrayList<>(listeners);
        order.sort(Comparator.comparing(Listener::priority));
        for (Listener l : order) {
            if (event.isCanceled() && !l.receiveCanceled()) continue;
            if (l.type() != null) {
                if (l.accepts(event)) l.call().accept(event);
                continue;
            }
            // A lambda's event type is erased: it is tried, and a ClassCastException raised by the
            // lambda's own cast (top frame in the lambda class or right here) means it listens for another event.
            Set<Class<?>> refused = REFUSED.computeIfAbsent(l.lambda().getClass(), k -> ConcurrentHashMap.newKeySet());
            if (refused.contains(event.getClass())) continue;
            try {
                l.call().accept(event);
            } catch (ClassCastException ex) {
                StackTraceElement[] st = ex.getStackTrace();
                String top = st.length == 0 ? "" : st[0].getClassName();
                if (!top.equals(l.lambda().getClass().getName()) && !top.equals(EventBus.class.getName())) throw ex;
                refused.add(event.getClass());
            }
        }
        return event.isCanceled();
    }
}
