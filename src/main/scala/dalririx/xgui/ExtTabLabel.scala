/*
 * Declares ExtTabLabel, a class with no fields or methods.
 */
package dalririx.xgui

class ExtTabLabel {
  
}
