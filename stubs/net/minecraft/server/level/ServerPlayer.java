// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerPlayer: a logged-in player with
// no client; messages print to the console.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * Has no client, so displayClientMessage prints the text through the server rather than sending it
 * to the player's connection. The action-bar flag only changes the printed prefix. Teleporting to
 * another level just moves the player between the two levels' player lists.
 */
public class ServerPlayer extends Player {
    private static final EntityType<ServerPlayer> TYPE = new EntityType<>(new ResourceLocation("player"), MobCategory.MISC);

    private final MinecraftServer server;
    private final GameProfile profile;
    /** connection */
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(TYPE, level, profile.getId());
        this.server = server;
        this.profile = profile;
    }

    /** displayClientMessage(component, actionBar): printed */
    public void m_5661_(Component message, boolean actionBar) {
        server.print("[" + profile.getName() + (actionBar ? " action bar] " : "] ") + message.getString());
    }

    /** serverLevel */
    public ServerLevel m_284548_() {
        return level;
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return profile;
    }

    /**
     * teleportTo(level, x, y, z, yRot, xRot): to another level it posts EntityTravelToDimensionEvent
     * (cancelled: nothing happens), moves, then posts PlayerChangedDimensionEvent.
     */
    public void m_8999_(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        ResourceKey<Level> from = level.m_46472_();
        if (target != level) {
            if (MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, target.m_46472_()))) {
                return;
            }
            level.removeEntity(this);
            level = target;
            target.m_6907_().add(this);
        }
        setPos(x, y, z);
        setRot(yRot, xRot);
        if (from != target.m_46472_()) {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from, target.m_46472_()));
        }
    }
}
