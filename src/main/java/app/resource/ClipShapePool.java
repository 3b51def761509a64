/*
 * Abstract DumpList base that the clip shape pool classes extend.
 */
package app.resource;

import neat.crypt.dump.DumpList;

public abstract class ClipShapePool extends DumpList {
}
