/*
 * Lets the player pick one of three spell loadouts with buttons, shows the current pick with a
 * one-line description, and on Apply sends the chosen index through GalaxyNetwork. The only state
 * is the selected index; the choice buttons write it and rendering reads it.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.network.GalaxyNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Holds 0, 1 or 2; an int field starts at 0, so pressing Apply without choosing sends the first
 * loadout.
 */
public final class StrangeLoadoutScreen extends Screen { private int selected;
 public StrangeLoadoutScreen(){super(Component.m_237113_("Наборы заклинаний Стрэнджа"));} public static void open(){Minecraft.m_91087_().m_91152_(new StrangeLoadoutScreen());}
 /**
  * Layout is relative to screen centre: y sits 92 pixels above it, the first two choices share a
  * row, the third is centred 34 below, and Apply is 126 below y.
  */
 @Override protected void m_7856_(){int x=this.f_96543_/2;int y=this.f_96544_/2-92;this.m_142416_(Button.m_253074_(Component.m_237113_("Классический набор"),b->choose(0)).m_252987_(x-155,y,150,24).m_253136_());this.m_142416_(Button.m_253074_(Component.m_237113_("Стрэндж Верховный"),b->choose(1)).m_252987_(x+5,y,150,24).m_253136_());this.m_142416_(Button.m_253074_(Component.m_237113_("Стрэндж-Алхимик"),b->choose(2)).m_252987_(x-75,y+34,150,24).m_253136_());this.m_142416_(Button.m_253074_(Component.m_237113_("Применить"),b->apply()).m_252987_(x-90,y+126,180,22).m_253136_());}
 /**
  * Sends selected as it stands, with no range check, and then calls m_7379_.
  */
 private void choose(int value){selected=value;} private void apply(){GalaxyNetwork.sendStrangeLoadout(selected);m_7379_();}
 /**
  * Any value other than 0 or 1 falls into the third name and description, and the base render runs
  * last, after the text.
  */
 @Override public void m_88315_(GuiGraphics g,int mx,int my,float pt){m_280273_(g);int x=this.f_96543_/2;int y=this.f_96544_/2-92;g.m_280653_(this.f_96547_,this.f_96539_,x,y-38,0xFFB43A);String name=selected==0?"Классический":selected==1?"Стрэндж Верховный (Что, если…?)":"Стрэндж-Алхимик";g.m_280137_(this.f_96547_,"Выбран: "+name,x,y+70,0xFFFFFF);if(selected==0)g.m_280137_(this.f_96547_,"Исходные заклинания и порталы",x,y+88,0xB8B8B8);else if(selected==1)g.m_280137_(this.f_96547_,"15 уникальных заклинаний в трёх школах магии",x,y+88,0xD98CFF);else g.m_280137_(this.f_96547_,"Трансмутация, создание и ритуалы усиления",x,y+88,0x55E89A);super.m_88315_(g,mx,my,pt);}}
