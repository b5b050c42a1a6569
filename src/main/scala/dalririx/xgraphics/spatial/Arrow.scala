/*
 * An empty MeshView subclass that adds no members of its own.
 */
package dalririx.xgraphics.spatial

import javafx.scene.shape._

class Arrow extends MeshView {
}
