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
  public final Object apply(Object paramObject1, Object paramObject2) throws Exception
  {
    List localList2 = (List)paramObject2;
    return localList2;
  }
}
