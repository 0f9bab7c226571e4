package com.syvolin.cloud.newCloud.activity;

import io.reactivex.functions.BiFunction;

import java.util.List;

/**
 * Stateless, so INSTANCE is the only instance. apply emits the second list.
 */
public final class ListMergeFunction
  implements BiFunction
{
  public static final ListMergeFunction INSTANCE = new ListMergeFunction();

  private ListMergeFunction()
  {
  }

  @Override
  public final Object apply(Object first, Object second) throws Exception
  {
    return (List)second;
  }
}
