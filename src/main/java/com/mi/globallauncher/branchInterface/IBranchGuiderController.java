/*
 * Declares no methods, so implementing it adds no obligations to a class.
 */
package com.mi.globallauncher.branchInterface;

public interface IBranchGuiderController {
}
