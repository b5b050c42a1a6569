/*
 * Animates damped ripples on a Sheet: each animator tick clears it and lets every added wave add
 * its ring. A wave's clock gains one per tick, and the wave draws only once that clock is
 * positive.
 */
package dalririx.xgraphics.spatial

import dalririx.xgraphics.fxutils.Animator
import scala.collection.mutable.ArrayBuffer
import math._

class Waves(val sheet : Sheet) {
  
  protected val waves = ArrayBuffer[Wave]()
  
  case class Wave(speed : Double, originX : Double, originY : Double, delay : Double) {
    private[Waves] def applyToSheet() : Unit = {
      // A delay of 0.5 starts time at -5, so the wave first draws on the sixth tick.
      time += 1
      if(time > 0) {
        val dist = time  * speed / 10.0
      
        // Damped ring spreading outwards from the origin
        sheet.applyRawFunctionAdditive((x,y) => {
          val X = x - originX; val Y = y - originY
          // Points outside the front give r < 0 and add nothing.
          val r = dist - math.sqrt(X * X + Y * Y)
          if (r >= 0) {
            val z = math.sin(r) * math.exp(-r / 4)
            if(z < -0.05 || 0.05 < z) z.toFloat
            else 0f
          } else 0f
        }
        )
      }
    }
    // Negative while the wave's delay has not yet elapsed
    protected var time = round(delay * -10).toInt    
  }

  
  protected def iterate() : Unit = {
    // Clearing first keeps additive rings from piling up across frames.
    sheet.reset()
    waves.foreach(_.applyToSheet())
  }
  
  protected lazy val animator = new Animator(10, () => iterate())
  
  def start() : Unit = animator.start
  def stop() : Unit = animator.stop
  
  def addWave(speed : Double, originX : Double, originY : Double, delay : Double = 0.0) : Wave = {
    val result = Wave(speed, originX, originY, delay)
    waves += result
    result
  }
  
}
