/*
 * Contract for events sent through EventCenter, whose broadcast methods send the Intent from
 * getIntent.
 */
package com.sollevel.events;

import android.content.Intent;

public interface IEvent
{
    Intent getIntent();

    Class<?> getClassType();
}
