// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
    /**
     * Each property is named after its field here. Minecraft's properties carry short lowercase
     * names that show in state strings and saved data.
     */
    public static final BooleanProperty f_61362_ = BooleanProperty.m_61465_("f_61362_");
    public static final BooleanProperty f_61366_ = BooleanProperty.m_61465_("f_61366_");
    public static final BooleanProperty f_61367_ = BooleanProperty.m_61465_("f_61367_");
    public static final BooleanProperty f_61368_ = BooleanProperty.m_61465_("f_61368_");
    public static final BooleanProperty f_61369_ = BooleanProperty.m_61465_("f_61369_");
    public static final BooleanProperty f_61370_ = BooleanProperty.m_61465_("f_61370_");
    public static final BooleanProperty f_61371_ = BooleanProperty.m_61465_("f_61371_");
    public static final BooleanProperty f_61391_ = BooleanProperty.m_61465_("f_61391_");
    public static final BooleanProperty f_61392_ = BooleanProperty.m_61465_("f_61392_");
    public static final EnumProperty<DoubleBlockHalf> f_61401_ = EnumProperty.m_61587_("f_61401_", DoubleBlockHalf.class);
    public static final IntegerProperty f_61407_ = IntegerProperty.m_61631_("f_61407_", 0, 3);
    public static final BooleanProperty f_61443_ = BooleanProperty.m_61465_("f_61443_");
    public static final BooleanProperty f_61448_ = BooleanProperty.m_61465_("f_61448_");

}
