// Stand-in for NeoForge's IExtensionPoint: marks what a mod may hand to the loader (such as its config screen).
package net.neoforged.fml;

public interface IExtensionPoint {
}
