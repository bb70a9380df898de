package fr.beldelin.wear.watch.frameworkmobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "fr.beldelin.wear.watch.frameworkmobile";
  public static final String BUILD_TYPE = "release";
  public static final String[] WATCHFACES_LIST = new String[] {"fr.beldelin.wear.watch.swift","fr.beldelin.wear.watch.feisar","fr.beldelin.wear.watch.oxyde","fr.beldelin.wear.watch.master","fr.beldelin.wear.watch.destroy","fr.beldelin.wear.watch.dmax","fr.beldelin.wear.watch.venom","fr.beldelin.wear.watch.guardian","fr.beldelin.wear.watch.xforce","fr.beldelin.wear.watch.bsidz","fr.beldelin.wear.watch.quante","fr.beldelin.wear.watch.cadmium","fr.beldelin.wear.watch.advanced","fr.beldelin.wear.watch.racing","fr.beldelin.wear.watch.octane","fr.beldelin.wear.watch.duality","fr.beldelin.wear.watch.elook","fr.beldelin.wear.watch.futuristicgui","fr.beldelin.wear.watch.lights","fr.beldelin.wear.watch.stacks","fr.beldelin.wear.watch.xgen","fr.beldelin.wear.watch.rapier","fr.beldelin.wear.watch.phantom","fr.beldelin.wear.watch.huge","fr.beldelin.wear.watch.cvoid","fr.beldelin.wear.watch.tiron","fr.beldelin.wear.watch.gover","fr.beldelin.wear.watch.compax","fr.beldelin.wear.watch.legend","fr.beldelin.wear.watch.hex","fr.beldelin.wear.watch.skull",
      "fr.beldelin.wear.watch.morphing","fr.beldelin.wear.watch.drive","fr.beldelin.wear.watch.atomic","fr.beldelin.wear.watch.christmas","fr.beldelin.wear.watch.chrono","fr.beldelin.wear.watch.core","fr.beldelin.wear.watch.criticalgui","fr.beldelin.wear.watch.digital","fr.beldelin.wear.watch.eyeonbattery","fr.beldelin.wear.watch.glowingtron","fr.beldelin.wear.watch.halloween","fr.beldelin.wear.watch.jack","fr.beldelin.wear.watch.materialanalogic","fr.beldelin.wear.watch.mesh","fr.beldelin.wear.watch.nighthawk","fr.beldelin.wear.watch.olympic","fr.beldelin.wear.watch.running","fr.beldelin.wear.watch.sharp","fr.beldelin.wear.watch.speed","fr.beldelin.wear.watch.titanium","fr.beldelin.wear.watch.vectorgui"};
}
