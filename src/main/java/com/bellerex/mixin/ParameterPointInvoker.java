/*
 * Mixin accessor that lets other code call Climate.ParameterPoint's fitness on a TargetPoint by
 * casting a ParameterPoint to this interface.
 */
package com.bellerex.mixin;

import net.minecraft.world.level.biome.Climate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Mixin merges this interface into ParameterPoint, so the cast only succeeds once the mixin is
 * applied.
 */
@Mixin(Climate.ParameterPoint.class)
public interface ParameterPointInvoker {
        // Exposes ParameterPoint's non-public fitness(TargetPoint) method
        @Invoker("fitness")
        long invokeFitness(Climate.TargetPoint target);

}
