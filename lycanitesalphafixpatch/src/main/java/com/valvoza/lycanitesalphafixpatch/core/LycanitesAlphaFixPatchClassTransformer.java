/*
 * Rewrites the bytecode of the LycanitesMobs SpawnTrigger class as it loads. In its trigger(World,
 * EntityPlayer, BlockPos, int, int) method, each integer return first passes (this, world, player)
 * to a static hook, but only when the value being returned is nonzero. transform filters classes
 * by name, parses the bytes into a tree and lets injectCooldownHook splice code before every
 * IRETURN. It re-serializes the class only if at least one splice happened; otherwise, or on any
 * error, the original bytes come back unchanged.
 */
package com.valvoza.lycanitesalphafixpatch.core;

import java.util.ListIterator;

import net.minecraft.launchwrapper.IClassTransformer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class LycanitesAlphaFixPatchClassTransformer implements IClassTransformer {
    private static final Logger LOGGER = LogManager.getLogger("lycanitesalphafixpatch");

    private static final String TARGET_CLASS = "com.lycanitesmobs.core.spawner.trigger.SpawnTrigger";
    private static final String TARGET_METHOD = "trigger";
    private static final String TARGET_DESC = "(Lnet/minecraft/world/World;Lnet/minecraft/entity/player/EntityPlayer;Lnet/minecraft/util/math/BlockPos;II)Z";

    private static final String HOOK_OWNER = "com/valvoza/lycanitesalphafixpatch/core/LycanitesAlphaFixPatchSpawnTriggerHooks";
    private static final String HOOK_DESC = "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)V";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        // Either the raw or the transformed name may match, and null bytes or any other class pass
        // straight through.
        if (basicClass == null || (!TARGET_CLASS.equals(name) && !TARGET_CLASS.equals(transformedName))) {
            return basicClass;
        }

        try {
            ClassReader classReader = new ClassReader(basicClass);
            ClassNode classNode = new ClassNode();
            classReader.accept(classNode, 0);

            int patchedReturns = 0;
            for (MethodNode methodNode : classNode.methods) {
                if (TARGET_METHOD.equals(methodNode.name) && TARGET_DESC.equals(methodNode.desc)) {
                    patchedReturns += injectCooldownHook(methodNode);
                }
            }

            if (patchedReturns == 0) {
                LOGGER.warn("No SpawnTrigger cooldown hook injection points were found.");
                return basicClass;
            }

            // COMPUTE_MAXS recomputes the stack limit that the added DUP and three loads raise,
            // but frames are not recomputed, so the injected FrameNode has to describe the stack
            // itself.
            ClassWriter classWriter = new ClassWriter(classReader, ClassWriter.COMPUTE_MAXS);
            classNode.accept(classWriter);
            LOGGER.info("Applied SpawnTrigger cooldown ASM hook with {} return injection(s).", patchedReturns);
            return classWriter.toByteArray();
        } catch (Throwable throwable) {
            LOGGER.error("Failed to transform LycanitesMobs SpawnTrigger cooldown handling.", throwable);
            return basicClass;
        }
    }

    // Before each int return, calls the hook with (this, world, player) when the returned value is true.
    private static int injectCooldownHook(MethodNode methodNode) {
        int patchedReturns = 0;
        ListIterator<AbstractInsnNode> iterator = methodNode.instructions.iterator();
        while (iterator.hasNext()) {
            AbstractInsnNode instruction = iterator.next();
            if (instruction.getOpcode() != Opcodes.IRETURN) {
                continue;
            }

            LabelNode returnFalse = new LabelNode(new Label());
            InsnList hook = new InsnList();
            // DUP keeps a copy of the return value so IFEQ can consume it; for a return of 1 the
            // stack goes 1,1, IFEQ pops 1, falls through to the hook, and 1 stays for IRETURN.
            hook.add(new InsnNode(Opcodes.DUP));
            hook.add(new JumpInsnNode(Opcodes.IFEQ, returnFalse));
            // Slots 0, 1 and 2 hold this, the World and the EntityPlayer, following the target
            // descriptor of an instance method.
            hook.add(new VarInsnNode(Opcodes.ALOAD, 0));
            hook.add(new VarInsnNode(Opcodes.ALOAD, 1));
            hook.add(new VarInsnNode(Opcodes.ALOAD, 2));
            hook.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER, "recordSuccessfulTrigger", HOOK_DESC, false));
            // The zero branch and the path after the hook call meet here, each with just the
            // original int on the stack.
            hook.add(returnFalse);
            // F_SAME1 declares the previous frame's locals plus one INTEGER on the stack, matching
            // what both incoming paths leave for the IRETURN.
            hook.add(new FrameNode(Opcodes.F_SAME1, 0, null, 1, new Object[] {Opcodes.INTEGER}));

            // The new nodes go before the current IRETURN, so the iterator continues after it
            // without revisiting them.
            methodNode.instructions.insertBefore(instruction, hook);
            patchedReturns++;
        }
        return patchedReturns;
    }
}
