/*
 * Empty interface with no methods; implementing it requires nothing.
 */
package unnamed;

public interface GameLoop {
}
