/*
 * Shows a panel for one Nature Quarry at a fixed position. It reads the client's copy of the block
 * entity on every frame and sends a QuarryAction to the server for each button press. The init
 * method builds the buttons once, with action codes 0 for toggle, 1 for rescan and 2 to 4 for the
 * three upgrade slots. The render method then looks the block entity up again and closes the
 * screen if it is gone. It also relabels the toggle from the quarry's enabled flag.
 */
package com.ralsania.client;

import com.ralsania.network.ModNetwork;
import com.ralsania.ritual.NatureQuarryBlockEntity;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Quarry panel: status, layer, area, buffer and energy bar, three upgrade slots, and buttons to
 * toggle the quarry, rescan and act on each upgrade slot.
 */
public class QuarryScreen extends Screen {
	private static final int W = 220;
	private static final int H = 186;
	/**
	 * The position is the only link to the quarry, so be() fetches the block entity fresh each
	 * time and a removed block is noticed.
	 */
	private final BlockPos pos;
	/**
	 * Kept so render can relabel it each frame; it is created with an empty label and gets its
	 * text on the first render.
	 */
	private Button toggle;

	private QuarryScreen(BlockPos pos) {
		super(Component.m_237115_("block.ralsania.nature_quarry"));
		this.pos = pos;
	}

	public static void open(BlockPos pos) {
		Minecraft.m_91087_().m_91152_(new QuarryScreen(pos));
	}

	/** The block entity this screen controls, or null if there is none. */
	private NatureQuarryBlockEntity be() {
		ClientLevel level = Minecraft.m_91087_().f_91073_;
		return level != null && level.m_7702_(this.pos) instanceof NatureQuarryBlockEntity q ? q : null;
	}

	@Override
	protected void m_7856_() {
		// Centers the 220x186 panel: on a 427x240 screen, left = (427 - 220) / 2 = 103 and top =
		// (240 - 186) / 2 = 27.
		int left = (this.f_96543_ - W) / 2;
		int top = (this.f_96544_ - H) / 2;
		this.toggle = m_142416_(Button.m_253074_(Component.m_237119_(), btn ->
				ModNetwork.CHANNEL.sendToServer(new ModNetwork.QuarryAction(this.pos, 0)))
				.m_252987_(left + 10, top + H - 28, 96, 20).m_253136_());
		m_142416_(Button.m_253074_(Component.m_237115_("gui.ralsania.quarry.rescan"), btn ->
				ModNetwork.CHANNEL.sendToServer(new ModNetwork.QuarryAction(this.pos, 1)))
				.m_252987_(left + W - 106, top + H - 28, 96, 20).m_253136_());
		// A small x button beside each upgrade slot.
		for (int i = 0; i < 3; i++) {
			// The loop index is copied into a final local for the lambda; button i sends code 2 +
			// i, so the third slot sends 4.
			int slot = i;
			// The 18-pixel slot drawn in render starts at left + 10 + i * 46, so the offset of 21
			// puts each button just right of its slot's border.
			m_142416_(Button.m_253074_(Component.m_237113_("x"), btn ->
					ModNetwork.CHANNEL.sendToServer(new ModNetwork.QuarryAction(this.pos, 2 + slot)))
					.m_252987_(left + 10 + i * 46 + 21, top + 118, 14, 14).m_253136_());
		}
	}

	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		m_280273_(g);
		int left = (this.f_96543_ - W) / 2;
		int top = (this.f_96544_ - H) / 2;
		g.m_280509_(left, top, left + W, top + H, 0xEE14201A);
		g.m_280509_(left, top, left + W, top + 1, 0xFF66E08A);
		g.m_280509_(left, top + H - 1, left + W, top + H, 0xFF66E08A);
		g.m_280614_(this.f_96547_, this.f_96539_, left + 10, top + 8, 0xFF9CFFB8, false);

		NatureQuarryBlockEntity q = be();
		// Returning here skips super.m_88315_, so no buttons are drawn on that frame.
		if (q == null) { // The quarry is gone; close the screen.
			m_7379_();
			return;
		}

		String status = q.status();
		// Any status other than the three listed is drawn orange-red; each status also needs a
		// gui.ralsania.quarry.<status> translation key.
		int statusColor = switch (status) {
			case "working" -> 0xFF7CFF8C;
			case "done" -> 0xFF8CC8FF;
			case "off" -> 0xFFB0B0B0;
			default -> 0xFFFF8C6C;
		};
		g.m_280614_(this.f_96547_, Component.m_237110_("gui.ralsania.quarry.status",
				Component.m_237115_("gui.ralsania.quarry." + status)), left + 10, top + 24, statusColor, false);
		g.m_280614_(this.f_96547_, Component.m_237110_("gui.ralsania.quarry.layer", q.currentLayer()), left + 10, top + 38, 0xFFD8E8DC, false);
		// Bounds are inclusive, so minX 0 and maxX 15 show a width of 16.
		g.m_280614_(this.f_96547_, Component.m_237110_("gui.ralsania.quarry.area",
				q.maxX() - q.minX() + 1, q.maxZ() - q.minZ() + 1), left + 110, top + 38, 0xFFD8E8DC, false);
		g.m_280614_(this.f_96547_, Component.m_237110_("gui.ralsania.quarry.stored",
				q.stored(), NatureQuarryBlockEntity.maxBuffer()), left + 10, top + 52, 0xFFD8E8DC, false);

		// Energy bar.
		int bx = left + 10;
		int by = top + 70;
		int bw = W - 20;
		// Clamped so energy above ENERGY_MAX can't overrun the 200-pixel bar; 25% energy fills 50
		// pixels.
		float frac = Math.min(1f, q.energy() / (float) NatureQuarryBlockEntity.ENERGY_MAX);
		g.m_280509_(bx - 1, by - 1, bx + bw + 1, by + 11, 0xFF0A120C);
		g.m_280024_(bx, by, bx + (int) (bw * frac), by + 10, 0xFF6CFF8C, 0xFF2E9A4A);
		// Locale.ROOT groups digits with commas, which are swapped for dots, so 1234567 shows as
		// 1.234.567.
		String energy = Component.m_237110_("gui.ralsania.quarry.energy",
				String.format(Locale.ROOT, "%,d", q.energy()).replace(',', '.'),
				String.format(Locale.ROOT, "%,d", NatureQuarryBlockEntity.ENERGY_MAX).replace(',', '.')).getString();
		g.m_280056_(this.f_96547_, energy, bx + bw / 2 - this.f_96547_.m_92895_(energy) / 2, by + 1, 0xFFFFFFFF, true);

		g.m_280614_(this.f_96547_, Component.m_237110_("gui.ralsania.quarry.cost", q.cost()), left + 10, top + 88, 0xFF8AA894, false);
		// Shows one more than the number of speed upgrades.
		g.m_280614_(this.f_96547_, Component.m_237110_("gui.ralsania.quarry.upgrades", 1 + q.speedUpgrades()), left + 10, top + 103, 0xFFD8E8DC, false);

		// The three upgrade slots under the caption; hovering a filled one shows its tooltip.
		for (int i = 0; i < 3; i++) {
			int slotX = left + 10 + i * 46;
			int slotY = top + 117;
			g.m_280509_(slotX - 1, slotY - 1, slotX + 19, slotY + 19, 0xFF66E08A);
			g.m_280509_(slotX, slotY, slotX + 18, slotY + 18, 0xFF0A120C);
			ItemStack upgrade = q.upgrade(i);
			if (!upgrade.m_41619_()) {
				g.m_280480_(upgrade, slotX + 1, slotY + 1);
				if (mouseX >= slotX && mouseX < slotX + 18 && mouseY >= slotY && mouseY < slotY + 18) {
					g.m_280153_(this.f_96547_, upgrade, mouseX, mouseY);
				}
			}
		}

		this.toggle.m_93666_(Component.m_237115_(q.enabled() ? "gui.ralsania.quarry.turn_off" : "gui.ralsania.quarry.turn_on"));
		super.m_88315_(g, mouseX, mouseY, partialTick);
	}

	@Override
	public boolean m_7043_() {
		return false;
	}
}
