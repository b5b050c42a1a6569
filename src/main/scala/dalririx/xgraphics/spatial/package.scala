package dalririx.xgraphics

package object spatial {

  /** Turns every x,y,z triple by 180 degrees about the x axis, so y-up models stand upright. */
  def rotateVertices(vertices: Array[Float]): Unit =
    for (i <- 0 until vertices.length / 3) {
      vertices(i * 3 + 1) = -vertices(i * 3 + 1)
      vertices(i * 3 + 2) = -vertices(i * 3 + 2)
    }
}
