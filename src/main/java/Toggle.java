/**
 * A boolean flag, initially false; toggle flips it and reset clears it.
 */
class Toggle
{
  boolean flag;

  public Toggle()
  {
  }

  public void reset()
  {
    flag = false;
  }

  public boolean isSet()
  {
    return flag;
  }

  void toggle()
  {
    if (flag) flag = false;
    else flag = true;
  }
}
