/*
 * Hands out a shared state store and a fixed set of modules, each through its own getter, and
 * offers reset; what reset clears is up to the implementation.
 */
package app.network;

public abstract interface ComponentProvider {
	public abstract StateStore getStateStore();

	public abstract Module getModuleN();

	public abstract Module getModuleO();

	public abstract Module getModuleP();

	public abstract Module getModuleQ();

	public abstract Module getModuleR();

	public abstract Module getModuleS();

	public abstract Module getModuleT();

	public abstract Module getModuleU();

	public abstract Module getModuleV();

	public abstract Module getModuleW();

	public abstract Module getModuleX();

	public abstract void reset();
}
