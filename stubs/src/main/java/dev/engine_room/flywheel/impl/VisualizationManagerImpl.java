// Stand-in for Flywheel's visualization manager of a client level: makes block entity visuals and updates them each frame.
package dev.engine_room.flywheel.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.instance.InstanceType;
import dev.engine_room.flywheel.api.instance.Instancer;
import dev.engine_room.flywheel.api.instance.InstancerProvider;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visualization.VisualManager;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.api.visualization.VisualizationManager;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.visual.AbstractBlockEntityVisual;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;

public class VisualizationManagerImpl implements VisualizationManager, VisualizationContext, InstancerProvider {
    /** Makes the visual of a block entity. */
    public interface Visualizer<T extends BlockEntity> {
        AbstractBlockEntityVisual<? super T> create(VisualizationContext context, T blockEntity, float partialTick);
    }

    private static final Map<Class<?>, Visualizer<?>> VISUALIZERS = new HashMap<>();
    private static final Map<LevelAccessor, VisualizationManagerImpl> MANAGERS = new WeakHashMap<>();
    private static boolean backendEnabled = true;

    private final List<BlockEntity> queuedAdds = new ArrayList<>();
    private final List<BlockEntity> queuedRemoves = new ArrayList<>();
    private final Map<BlockEntity, AbstractBlockEntityVisual<?>> visuals = new LinkedHashMap<>();
    private final Map<List<Object>, InstancerImpl<?>> instancers = new HashMap<>();
    private final VisualManager<BlockEntity> blockEntities = new VisualManager<>() {
        @Override
        public void queueAdd(BlockEntity blockEntity) {
            queuedAdds.add(blockEntity);
        }

        @Override
        public void queueRemove(BlockEntity blockEntity) {
            queuedRemoves.add(blockEntity);
        }
    };

    public static <T extends BlockEntity> void registerVisualizer(Class<T> type, Visualizer<T> visualizer) {
        VISUALIZERS.put(type, visualizer);
    }

    /** Turns the visualization backend on or off (off: block entity renderers draw instead). */
    public static void setBackendEnabled(boolean enabled) {
        backendEnabled = enabled;
        if (!enabled) {
            MANAGERS.values().forEach(VisualizationManagerImpl::deleteAll);
            MANAGERS.clear();
        }
    }

    public static boolean supports(LevelAccessor level) {
        return backendEnabled && level instanceof ClientLevel;
    }

    public static VisualizationManagerImpl get(LevelAccessor level) {
        if (!supports(level)) {
            return null;
        }
        return MANAGERS.computeIfAbsent(level, key -> {
            VisualizationManagerImpl manager = new VisualizationManagerImpl();
            ((ClientLevel) level).blockEntitiesLoaded().forEach(manager.blockEntities::queueAdd);
            return manager;
        });
    }

    @Override
    public VisualManager<BlockEntity> blockEntities() {
        return blockEntities;
    }

    @Override
    public InstancerProvider instancerProvider() {
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <I extends Instance> Instancer<I> instancer(InstanceType<I> type, Model model) {
        return (Instancer<I>) instancers.computeIfAbsent(List.of(type, model), key -> new InstancerImpl<>(type));
    }

    public AbstractBlockEntityVisual<?> visualOf(BlockEntity blockEntity) {
        return visuals.get(blockEntity);
    }

    /** One frame: applies queued removals and additions, then lets every visual update itself. */
    public void beginFrame(float partialTick) {
        for (BlockEntity blockEntity : List.copyOf(queuedRemoves)) {
            AbstractBlockEntityVisual<?> visual = visuals.remove(blockEntity);
            if (visual != null) {
                visual.delete();
            }
        }
        queuedRemoves.clear();
        for (BlockEntity blockEntity : List.copyOf(queuedAdds)) {
            if (!visuals.containsKey(blockEntity) && !blockEntity.isRemoved()) {
                AbstractBlockEntityVisual<?> visual = createVisual(blockEntity, partialTick);
                if (visual != null) {
                    visuals.put(blockEntity, visual);
                }
            }
        }
        queuedAdds.clear();
        // Calls beginFrame on every visual each frame; in Flywheel only visuals that implement
        // DynamicVisual get per-frame updates.
        for (AbstractBlockEntityVisual<?> visual : List.copyOf(visuals.values())) {
            visual.beginFrame(partialTick);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> AbstractBlockEntityVisual<?> createVisual(T blockEntity, float partialTick) {
        // Looks the visualizer up by the block entity's class, then each superclass, so a subclass
        // without its own entry gets its parent's; Flywheel keys visualizers by BlockEntityType
        // instead.
        for (Class<?> type = blockEntity.getClass(); type != null; type = type.getSuperclass()) {
            Visualizer<T> visualizer = (Visualizer<T>) VISUALIZERS.get(type);
            if (visualizer != null) {
                return visualizer.create(this, blockEntity, partialTick);
            }
        }
        return null;
    }

    private void deleteAll() {
        visuals.values().forEach(AbstractBlockEntityVisual::delete);
        visuals.clear();
    }

    /** The instances of one type and model. */
    public static class InstancerImpl<I extends Instance> implements Instancer<I> {
        private final InstanceType<I> type;
        private final List<I> instances = new ArrayList<>();

        InstancerImpl(InstanceType<I> type) {
            this.type = type;
        }

        @Override
        public I createInstance() {
            I instance = type.create(this);
            instances.add(instance);
            return instance;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void stealInstance(I instance) {
            if (instance == null || instances.contains(instance)) {
                return;
            }
            // Only a TransformedInstance is taken out of its previous instancer's list; any other
            // instance is added here while its old instancer keeps it, whereas Flywheel moves a
            // stolen instance out of its old instancer.
            if (instance instanceof TransformedInstance transformed) {
                if (transformed.instancer instanceof InstancerImpl<?> previous) {
                    previous.instances.remove(instance);
                }
                transformed.instancer = (Instancer<TransformedInstance>) (Instancer<?>) this;
            }
            instances.add(instance);
        }
    }
}
