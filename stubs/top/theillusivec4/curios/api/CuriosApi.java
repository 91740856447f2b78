// Stand-in for the Curios API: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package top.theillusivec4.curios.api;

public class CuriosApi {
}
